/*
 * One series, which parseSeriesJson builds from the first episode of its group.
 */
package com.elvimex.tv.features.series.data.model

data class SeriesItem(
    val name: String,
    val poster: String,
    val category: String,
    val videoUrl: String,
    val background: String,
    val episodes: List<EpisodeItem> = emptyList()
)
