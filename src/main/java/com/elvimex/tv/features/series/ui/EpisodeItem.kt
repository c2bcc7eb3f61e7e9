/*
 * Immutable record of six episode strings, with generated equals, hashCode and copy.
 */
package com.elvimex.tv.features.series.ui

data class EpisodeItem(val name: String, val id: String, val logo: String, val title: String, val quality: String, val url: String)
