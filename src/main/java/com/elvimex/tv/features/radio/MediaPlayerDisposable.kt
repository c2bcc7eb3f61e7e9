package com.elvimex.tv.features.radio

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * Stops and releases the current radio player when the owning DisposableEffect is disposed.
 */
class MediaPlayerDisposable(private val mediaPlayerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayerState.value?.stop()
        mediaPlayerState.value?.release()
    }
}
