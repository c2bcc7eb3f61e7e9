/*
 * Shows one series as a fixed-size poster card whose click and focus events go to the caller. A
 * centered play button opens an episode dialog, controlled by state local to each card. Choosing
 * an episode closes the dialog and navigates to the player route, with the whole episode passed as
 * JSON in the route.
 */
package com.elvimex.tv.features.series.ui.components

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.elvimex.tv.features.series.data.model.EpisodeItem
import com.elvimex.tv.features.series.data.model.SeriesItem

/**
 * The card's own click goes to onClick, and the play button's click only opens the dialog, so the
 * caller never hears about episode picks.
 */
@Composable
fun SeriesCard(
    series: SeriesItem,
    episodes: List<EpisodeItem>,
    navController: NavController,
    onClick: () -> Unit,
    onFocus: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This flag is held by remember, so it lasts only while this card stays in composition; if the
    // card is disposed and recomposed, the dialog starts closed.
    var showEpisodesDialog by remember { mutableStateOf(false) }

    // clip comes before clickable so the press ripple follows the rounded corners, and clickable
    // makes the card focusable so onFocusChanged can fire on gaining focus; onFocus runs on each
    // focus gain, not on losing focus.
    val cardModifier = modifier
        .width(160.dp)
        .height(220.dp)
        .clip(RoundedCornerShape(8.dp))
        .clickable(onClick = onClick)
        .onFocusChanged { if (it.isFocused) onFocus() }

    Surface(
        modifier = cardModifier,
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent
    ) {
        Box(
            contentAlignment = Alignment.BottomStart
        ) {
            // Crop fills the 160 by 220 box and cuts off whatever of the poster overflows instead
            // of letterboxing it.
            AsyncImage(
                model = series.poster,
                contentDescription = series.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The strip is half-transparent black (alpha 0x80), so white text stays readable over
            // light posters.
            Text(
                text = series.name,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0x80000000))
                    .padding(6.dp)
                    .align(Alignment.BottomStart)
            )

            IconButton(
                onClick = { showEpisodesDialog = true },
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(6.dp)
            ) {
                Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "Episodes", tint = Color.White)
            }
        }
    }

    // The dialog is a sibling of the Surface, not inside the card, so the card's clip and size
    // don't constrain it.
    if (showEpisodesDialog) {
        AlertDialog(
            onDismissRequest = { showEpisodesDialog = false },
            confirmButton = {
                TextButton(onClick = { showEpisodesDialog = false }) {
                    Text("Close", color = Color.White)
                }
            },
            title = {
                Text(text = series.name, color = Color.White)
            },
            text = {
                LazyColumn(modifier = Modifier.background(Color.Black)) {
                    // Each row shows the episode's toString output; with an empty list the dialog
                    // shows only the title and Close.
                    items(episodes) { ep ->
                        Text(
                            text = ep.toString(),
                            modifier = Modifier.clickable {
                                // The flag is cleared before navigating so the dialog is not still
                                // open if this card is shown again.
                                showEpisodesDialog = false
                                // The episode travels to the player route as URL-encoded JSON
                                val episodeJson = Uri.encode(Gson().toJson(ep))
                                // Uri.encode escapes characters such as slashes, braces and
                                // quotes, so the whole JSON stays one path segment after
                                // "player/".
                                navController.navigate("player/$episodeJson")
                            }
                        )
                    }
                }
            },
            containerColor = Color.Black
        )
    }
}
