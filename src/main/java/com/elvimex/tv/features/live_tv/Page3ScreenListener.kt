/*
 * Mirrors player events into Compose state. The buffering flag follows STATE_BUFFERING, and
 * reaching STATE_READY clears the connection error. A playback error sets the error flag and
 * schedules a retry.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Page3ScreenListener(
    private val isBuffering: MutableState<Boolean>,
    private val connectionError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    ) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        // Every state except buffering, including idle and ended, clears the flag.
        isBuffering.value = state == Player.STATE_BUFFERING
        if (state == Player.STATE_READY) {
            connectionError.value = false
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        connectionError.value = true
        // Retry playback after a short pause
        scope.launch {
            // Each error launches its own retry after 3000 ms; the error flag stays set until the
            // player reports STATE_READY.
            delay(3000)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }
}
