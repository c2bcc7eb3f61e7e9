/*
 * Turns a JSON array of episode arrays into a map with a single key, "Series", holding one
 * SeriesItem for each non-empty group.
 */
package com.elvimex.tv.features.series.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvimex.tv.features.series.data.model.EpisodeItem
import com.elvimex.tv.features.series.data.model.SeriesItem

fun parseSeriesJson(json: String): Map<String, List<SeriesItem>> {
    val gson = Gson()
    // The TypeToken keeps the nested generic type, so Gson builds EpisodeItem lists rather than
    // raw maps.
    val listType = object : TypeToken<List<List<EpisodeItem>>>() {}.type
    val episodesGroups: List<List<EpisodeItem>> = gson.fromJson(json, listType)
    val seriesMap = mutableMapOf<String, List<SeriesItem>>()
    // Each non-empty group of episodes becomes one series, described by its first episode
    episodesGroups.forEach { episodes ->
        if (episodes.isNotEmpty()) {
            val first = episodes.first()
            val seriesItem = SeriesItem(
                name = first.title,
                poster = first.logo,
                category = "Series",
                videoUrl = first.url,
                background = first.logo,
                episodes = episodes
            )
            // Each append keeps the group order, so [[a,b],[],[c]] gives two items, and input with
            // no non-empty groups returns an empty map.
            seriesMap["Series"] = (seriesMap["Series"] ?: emptyList()) + seriesItem
        }
    }
    return seriesMap
}
