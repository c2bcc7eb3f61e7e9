/*
 * Draws a single row of the live TV list and hands its click to ChannelItemAction. The row
 * forwards the list, section, channel, player and full-screen state that the caller owns, so the
 * action can change any of them. The row keeps no state of its own: its highlight is recomputed
 * from selectedChannel whenever that state changes.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope

/**
 * One row of the live TV list: a section name (String) or a channel (its logo and name). A click
 * runs ChannelItemAction; the selected channel's row is marked red.
 */
@Composable
fun ChannelListItem(
    item: Any,
    index: Int,
    displayedList: List<Any>,
    selectedSection: MutableState<String?>,
    selectedChannel: MutableState<Channel?>,
    scope: CoroutineScope,
    exoPlayer: ExoPlayer,
    channelsListState: LazyListState,
    isFullScreen: MutableState<Boolean>,
    currentChannelUrl: MutableState<String?>
) {
    // Channels match by url, not by object identity, so a reloaded Channel object still counts as
    // selected. Two rows carrying the same stream would both be marked. A String row is never
    // selected.
    val isSelected = item is Channel && selectedChannel.value?.url == item.url
    // background and clickable come before the last padding, so the colour and the click area
    // cover the whole row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) Color(0x99FF0000) else Color(0xFF1C1C1C))
            .clickable(
                onClick = ChannelItemAction(
                    item,
                    scope,
                    exoPlayer,
                    selectedSection,
                    channelsListState,
                    selectedChannel,
                    isFullScreen,
                    currentChannelUrl
                )
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An item that is neither a String nor a Channel gives an empty row that still takes
        // clicks.
        when (item) {
            is String -> Text(text = item, color = Color.White, fontSize = 18.sp)
            is Channel -> {
                // With a null contentDescription, only the Text beside the logo names the channel
                // for accessibility and for tests that find rows by text.
                AsyncImage(model = item.logo, contentDescription = null, modifier = Modifier.size(40.dp))
                Spacer(Modifier.width(12.dp))
                Text(text = item.name, color = Color.White, fontSize = 16.sp)
            }
        }
    }
}
