/*
 * Releases the wrapped ExoPlayer once the Compose effect returning this result is disposed.
 */
package com.elvimex.tv.features.radio

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(private val exoPlayer: ExoPlayer) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
