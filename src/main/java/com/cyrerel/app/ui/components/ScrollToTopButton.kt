/*
 * Shows a round, translucent purple arrow button that fades and scales in or out as `visible`
 * changes; the caller owns both the visibility flag and what `onClick` does, such as scrolling a
 * list back to its start.
 */
package com.cyrerel.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrerel.app.ui.theme.Purple500

@Composable
fun ScrollToTopButton(
    visible: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(initialAlpha = 0f) + scaleIn(initialScale = 0f),
        exit = fadeOut(targetAlpha = 0f) + scaleOut(targetScale = 0f)
    ) {
        FilledIconButton(
            onClick = onClick,
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            colors = IconButtonDefaults.filledIconButtonColors(
                containerColor = Purple500.copy(alpha = 0.85f)
            )
        ) {
            Icon(
                imageVector = Icons.Default.ArrowUpward,
                contentDescription = "返回顶部",
                modifier = Modifier.size(18.dp)
            )
        }
    }
}
