/*
 * Holds three composable lambdas. Each one draws a white Material icon with a content description
 * and can be passed wherever a no-argument composable slot is expected.
 */
package com.elvimex.tv.features.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Rewind is drawn with the Replay glyph. The contentDescription is the label that accessibility
 * services announce.
 */
internal val rewindIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay,
        contentDescription = "Rewind",
        tint = Color.White
    )
}

internal val forwardIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.FastForward,
        contentDescription = "Forward",
        tint = Color.White
    )
}

/**
 * Internal visibility limits these lambdas to use within this module.
 */
internal val fullscreenIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Fullscreen,
        contentDescription = "Fullscreen",
        tint = Color.White
    )
}
