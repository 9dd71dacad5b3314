/*
 * Wraps the app's content in MaterialTheme with a light or dark colour scheme chosen from the
 * stored dark-mode preference. Whenever that preference changes, the theme recomposes. A side
 * effect then makes the status bar transparent and sets its icon style to match the scheme. The
 * preference is read from UserPreferences directly, not from a view model.
 */
package com.cyrerel.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.cyrerel.app.data.local.UserPreferences

/**
 * Also used as onPrimary in this scheme, DarkBackground puts the background colour on top of the
 * PurpleLight primary.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PurpleLight,
    onPrimary = DarkBackground,
    primaryContainer = Purple700,
    secondary = PurpleLight,
    background = DarkBackground,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    error = ErrorRed
)

/**
 * LightSurface doubles as onPrimary here, so content on primary surfaces takes the light surface
 * colour.
 */
private val LightColorScheme = lightColorScheme(
    primary = Purple500,
    onPrimary = LightSurface,
    primaryContainer = PurpleBg,
    secondary = Purple500,
    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    error = ErrorRed
)

@Composable
fun CyrerelTheme(
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one UserPreferences for the life of this composition, so the preference flow
    // is not built again on every recomposition.
    val userPreferences = remember { UserPreferences(context) }
    // Until the preference flow emits, the light scheme is shown, even when dark mode is stored.
    val isDarkMode by userPreferences.isDarkMode().collectAsState(initial = false)

    val colorScheme = if (isDarkMode) DarkColorScheme else LightColorScheme

    val view = LocalView.current
    // Previews have no Activity window, so the window setup is skipped there.
    if (!view.isInEditMode) {
        // Reapplied after every composition, so the status bar styling follows theme changes.
        SideEffect {
            // Requires the view's context to be the Activity itself; a wrapped context fails this
            // cast.
            val window = (view.context as Activity).window
            // With a transparent bar the app's background shows behind the status bar, so the icon
            // contrast set next depends on the scheme.
            window.statusBarColor = Color.Transparent.toArgb()
            // Dark icons in the light theme stay readable over the transparent bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDarkMode
        }
    }

    // A default Typography is passed, so the only difference between the themes is the colour
    // scheme.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography(),
        content = content
    )
}
