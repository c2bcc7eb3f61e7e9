/*
 * Switches radio playback to another channel. The old MediaPlayer held in shared Compose state is
 * released and a new one streams the channel URL. The current-channel and playing flags are then
 * set, and the controls are shown briefly.
 */
package com.elvimex.tv.features.radio

import android.media.AudioAttributes
import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal fun playRadioChannel(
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

    // Keeping the new player in shared state lets the next call, or MediaPlayerDisposable, release
    // it.
    mediaPlayerState.value = MediaPlayer().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        setDataSource(selectedChannel.url)
        prepareAsync()
        // Playback begins only when asynchronous preparation finishes, not when this function
        // returns.
        setOnPreparedListener {
            start()
        }
        setOnErrorListener { _, _, _ ->
            isPlayingState.value = false
            // Returning false leaves the error unhandled, and the flag is cleared so the UI stops
            // showing playback.
            false
        }
    }

    currentChannelState.value = selectedChannel
    isPlayingState.value = true
    showControlsTemporarily(scope, controlsVisibleState, hideControlsJobState)
}
