/*
 * Hilt-injectable activity that shows a splash screen, draws edge to edge and hosts the CyrerelApp
 * composable.
 */
package com.cyrerel.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.cyrerel.app.ui.CyrerelApp
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Installed before super.onCreate so the splash screen takes effect from the first frame.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            CyrerelApp()
        }
    }
}
