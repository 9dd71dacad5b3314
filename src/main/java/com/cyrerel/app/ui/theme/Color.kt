/*
 * Named colour constants used by the light and dark colour schemes in the theme and, for a few,
 * directly by screens, such as ErrorRed and TextTertiary in the search screen.
 */
package com.cyrerel.app.ui.theme

import androidx.compose.ui.graphics.Color

// Primary Colors
val Purple500 = Color(0xFF6366F1)
/**
 * The dark scheme's primaryContainer.
 */
val Purple700 = Color(0xFF4F46E5)

/**
 * Primary and secondary in the dark scheme; Purple500 fills those roles in the light one.
 */
val PurpleLight = Color(0xFF818CF8)
/**
 * The light scheme's primaryContainer.
 */
val PurpleBg = Color(0xFFEEF2FF)

// Semantic Colors
val DarkBackground = Color(0xFF0F0F12)
val DarkSurface = Color(0xFF1A1A20)
val DarkSurfaceVariant = Color(0xFF24242B)
val DarkOnSurface = Color(0xFFE8E8ED)

val LightBackground = Color(0xFFF8F8FA)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF0F0F5)
/**
 * Same value as DarkSurface, so light-theme text uses the dark-theme surface color.
 */
val LightOnSurface = Color(0xFF1A1A20)

/**
 * The error role in both schemes, and the colour of the search screen's error line.
 */
val ErrorRed = Color(0xFFDC2626)
val SuccessGreen = Color(0xFF16A34A)
val WarningOrange = Color(0xFFF59E0B)
val LikeRed = Color(0xFFEF4444)

// Hot event colors (special states)
val HotRed = Color(0xFFE53E3E)
val Orange500 = Color(0xFFF97316)
val HotOrange = Color(0xFFFB923C)

// Neutral text colors
val TextPrimary = Color(0xFF1C1C1E)
val TextSecondary = Color(0xFF636366)
/**
 * The search screen's no-results message uses this colour.
 */
val TextTertiary = Color(0xFFAEAEB2)
