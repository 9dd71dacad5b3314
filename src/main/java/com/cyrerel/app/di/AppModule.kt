/*
 * Tells Hilt how to build the app-wide objects. One CookieInterceptor is shared by the
 * OkHttpClient that Retrofit uses and by the repository, which clears it on logout. The module
 * also builds the Retrofit API service with Gson parsing, the Room database with its DAO, and
 * UserPreferences over the application context. Everything except the DAO lives as a single
 * instance for the app's life.
 */
package com.cyrerel.app.di

import android.content.Context
import androidx.room.Room
import com.cyrerel.app.data.local.CyrerelDatabase
import com.cyrerel.app.data.local.PostDao
import com.cyrerel.app.data.local.UserPreferences
import com.cyrerel.app.data.remote.CookieInterceptor
import com.cyrerel.app.data.remote.CyrerelApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /** The site's server; the stand-in in stubs/ serves it on this machine. */
    const val BASE_URL = "http://127.0.0.1:18080/"

    /**
     * Being a singleton matters here: the interceptor that holds the session cookie must be the
     * same object the repository clears, or logout would leave the client's cookies in place.
     */
    @Provides
    @Singleton
    fun provideCookieInterceptor(): CookieInterceptor = CookieInterceptor()

    @Provides
    @Singleton
    fun provideOkHttpClient(cookieInterceptor: CookieInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(cookieInterceptor).build()

    /**
     * Retrofit rejects a base URL that does not end in '/', and relative endpoint paths resolve
     * beneath it.
     */
    @Provides
    @Singleton
    fun provideApiService(client: OkHttpClient): CyrerelApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(CyrerelApiService::class.java)

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): CyrerelDatabase =
        Room.databaseBuilder(context, CyrerelDatabase::class.java, CyrerelDatabase.DATABASE_NAME).build()

    /**
     * Not scoped, so each injection asks the single database for its DAO.
     */
    @Provides
    fun providePostDao(database: CyrerelDatabase): PostDao = database.postDao()

    @Provides
    @Singleton
    fun provideUserPreferences(@ApplicationContext context: Context): UserPreferences =
        UserPreferences(context)
}
