/*
 * Small Compose pieces for the series screens: plain text, a series title, and a horizontal row of
 * episode items. EpisodeRow hands its category key, NavController and SharedPreferences to each
 * EpisodeItemView unchanged, so every episode item can navigate and use the preferences itself.
 */
package com.elvimex.tv.features.series.ui

import android.content.SharedPreferences
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * Shows the text as given, at the given size: the app holds no translations to apply.
 */
@Composable
fun TranslatedText(text: String, fontSize: TextUnit) {
    Text(text = text, fontSize = fontSize)
}

/**
 * A series' name above its row of episodes, the way MovieScreen shows a group title.
 */
@Composable
fun SeriesTitle(seriesName: String) {
    Text(
        text = seriesName,
        color = Color.White,
        fontSize = 20.sp,
        modifier = Modifier.padding(8.dp)
    )
}

/**
 * One horizontal row of a series' episodes, the way MovieScreen lays out its movies.
 */
@Composable
fun EpisodeRow(
    episodes: List<EpisodeItem>,
    categoryKey: String,
    navController: NavController,
    prefs: SharedPreferences,
    requestInitialFocus: Boolean = false
) {
    // LazyRow composes only the items near the visible area, so a long episode list costs only
    // what is on screen.
    LazyRow {
        // Only index 0 receives requestInitialFocus as true. At most one item per row asks for
        // focus, and none does when the flag is false.
        itemsIndexed(episodes) { index, episode ->
            EpisodeItemView(episode, categoryKey, navController, prefs, requestInitialFocus && index == 0)
        }
    }
}
