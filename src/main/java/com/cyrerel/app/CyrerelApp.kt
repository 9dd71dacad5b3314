/*
 * Application class that starts Hilt dependency injection for the whole process.
 */
package com.cyrerel.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class CyrerelApp : Hilt_CyrerelApp() {
    override fun onCreate() {
        super.onCreate()
    }
}
