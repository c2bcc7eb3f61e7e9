/*
 * Holds the string fields of one movie entry, filled by field name during JSON parsing.
 */
package com.elvimex.tv.features.movies.data.model

data class MovieItem(
    val name: String,
    val id: String,
    val logo: String,
    val title: String,
    val quality: String,
    val url: String
) {
    /**
     * Returns the title unchanged.
     */
    val category: String
        get() = title
}
