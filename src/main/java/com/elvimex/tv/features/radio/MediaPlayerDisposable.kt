package com.elvimex.tv.features.radio

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Stops and releases the current radio player when the owning DisposableEffect is disposed.
 */
class MediaPlayerDisposable(private val mediaPlayerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        // Stop is valid only once it plays; release also ends a stream that is still preparing
        mediaPlayerState.value?.takeIf { it.isPlaying }?.stop()
        mediaPlayerState.value?.release()
    }
}
