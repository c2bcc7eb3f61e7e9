/*
 * Plain record describing one live TV channel entry and its stream.
 */
package com.elvimex.tv.features.live_tv

data class Channel(
    val name: String,
    val id: String,
    val logo: String,
    val title: String,
    val quality: String,
    val url: String,
    val section: String
)
