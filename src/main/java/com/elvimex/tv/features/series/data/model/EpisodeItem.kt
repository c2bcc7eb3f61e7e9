/*
 * One episode record, which Gson fills from the JSON by field name.
 */
package com.elvimex.tv.features.series.data.model

data class EpisodeItem(
    val name: String,
    val logo: String,
    val title: String,
    val url: String
)
