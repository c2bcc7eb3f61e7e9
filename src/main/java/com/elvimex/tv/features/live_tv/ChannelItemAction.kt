/*
 * Handles a click on a live TV list entry. A String selects that section and scrolls the channel
 * list back to the top. A Channel either toggles fullscreen, when its URL matches the selected
 * channel, or becomes the new selection and starts playing in the shared player. Any other item
 * type does nothing.
 */
package com.elvimex.tv.features.live_tv

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChannelItemAction(
    private val item: Any,
    private val scope: CoroutineScope,
    private val exoPlayer: ExoPlayer,
    private val selectedSection: MutableState<String?>,
    private val channelsListState: LazyListState,
    private val selectedChannel: MutableState<Channel?>,
    private val fullscreen: MutableState<Boolean>,
    private val currentChannelUrl: MutableState<String?>
): () -> Unit {
    override fun invoke() {
        when (item) {
            is String -> {
                selectedSection.value = item
                // scrollToItem suspends, so it runs in a coroutine; jumping to index 0 stops the
                // new section opening at the old scroll offset.
                scope.launch {
                    channelsListState.scrollToItem(0)
                }
            }

            is Channel -> {
                val selectedChannelValue = selectedChannel.value
                // Selecting the playing channel again toggles fullscreen
                if (selectedChannelValue?.url == item.url) {
                    fullscreen.value = !fullscreen.value
                } else {
                    selectedChannel.value = item
                    currentChannelUrl.value = item.url
                    val mediaItem = MediaItem.fromUri(Uri.parse(item.url))
                    // prepare loads the new source, and playWhenReady starts playback once it is
                    // ready.
                    exoPlayer.setMediaItem(mediaItem)
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                }
            }
        }
    }
}
