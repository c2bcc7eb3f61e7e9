/*
 * Does the same as playRadioChannel for a channel chosen from the panel. It releases the old
 * MediaPlayer in shared state, starts streaming the new channel's URL, marks that channel current
 * and playing, and shows the controls for a while.
 */
package com.elvimex.tv.features.radio

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal fun playRadioChannelFromPanel(
    selectedChannel: RadioChannel,
    mediaPlayerState: MutableState<MediaPlayer?>,
    currentChannelState: MutableState<RadioChannel?>,
    isPlayingState: MutableState<Boolean>,
    scope: CoroutineScope,
    controlsVisibleState: MutableState<Boolean>,
    hideControlsJobState: MutableState<Job?>
) {
    // Stop and release any existing MediaPlayer instance; stop is valid only once it plays, while
    // release also ends a stream that is still preparing or has failed
    mediaPlayerState.value?.takeIf { it.isPlaying }?.stop()
    mediaPlayerState.value?.release()

    mediaPlayerState.value = MediaPlayer().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        setDataSource(selectedChannel.url)
        prepareAsync()
        // start waits for the prepared callback, so this function returns while the stream is
        // still connecting.
        setOnPreparedListener {
            start()
        }
        setOnErrorListener { _, _, _ ->
            isPlayingState.value = false
            false
        }
    }

    currentChannelState.value = selectedChannel
    // Playing is set before the stream is prepared, and the error listener sets it back to false
    // if the stream fails.
    isPlayingState.value = true
    showControlsTemporarily(scope, controlsVisibleState, hideControlsJobState)
}
