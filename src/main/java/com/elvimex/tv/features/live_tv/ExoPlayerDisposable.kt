/*
 * Cleanup for a disposable effect: it detaches the screen's player listener, then releases the
 * player.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: Page3ScreenListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(
            listener
        )
        // Release comes last because a released player must not be used again.
        exoPlayer.release()
    }
}
