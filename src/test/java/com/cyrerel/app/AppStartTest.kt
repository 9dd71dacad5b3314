/*
 * Starts the whole app under Robolectric and checks that it opens on the Hot screen with its empty
 * message. It also checks that the running Application is CyrerelApp. Finally it draws the
 * activity's window into a PNG under target/screenshots.
 */
package com.cyrerel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import com.cyrerel.stubs.FakeAndroidKeyStore
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /** The app starts through its Application and MainActivity, beside the site's stand-in, on the Hot screen. */
    @Test
    fun startsOnTheHotScreen() {
        // Installed before Screen builds the activity, so it is already in place while the app
        // starts.
        FakeAndroidKeyStore.install()
        val site = Site()
        val screen = Screen()
        // Nothing has been posted to the site, so the Hot screen shows its empty-list message once
        // its first load has finished.
        screen.waitFor("暂无热搜数据")
        // The server is stopped before the asserts, so a failing assert still leaves nothing
        // running.
        site.stop()
        assertTrue(screen.activity.application is CyrerelApp)
        val view = screen.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which is known only after waitFor has
        // let frames run.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs makes sure the folder exists, because outputStream cannot create missing parent
        // folders.
        File("target/screenshots").mkdirs()
        File("target/screenshots/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
