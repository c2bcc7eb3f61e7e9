/*
 * Turns a JSON object into a list of MovieGroup values, one per key. Each key becomes a group
 * title and its array becomes that group's movies.
 */
package com.elvimex.tv.features.movies.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.elvimex.tv.features.movies.data.model.MovieGroup
import com.elvimex.tv.features.movies.data.model.MovieItem

object MoviesRepository {
    
    fun parseMoviesJson(json: String): List<MovieGroup> {
        return try {
            val gson = Gson()
            // The TypeToken keeps the generic map type, which Gson needs to build the MovieItem
            // lists.
            val type = object : TypeToken<Map<String, List<MovieItem>>>() {}.type
            val movieMap: Map<String, List<MovieItem>> = gson.fromJson(json, type)
            
            movieMap.map { (groupTitle, movies) ->
                MovieGroup(
                    groupTitle = groupTitle,
                    movies = movies
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse failure gives an empty list, so callers cannot tell bad JSON from no
            // groups.
            emptyList()
        }
    }
}
