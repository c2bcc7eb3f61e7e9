/*
 * Pairs one group title with the list of movies filed under it.
 */
package com.elvimex.tv.features.movies.data.model

data class MovieGroup(
    val groupTitle: String,
    val movies: List<MovieItem>
)
