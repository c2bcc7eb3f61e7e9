/*
 * Loads movie groups from a JSON URL once, when the view model is created, and exposes them to the
 * UI as state flows, together with a loading flag and an error message. loadMovies fetches the
 * text with fetchJsonFromUrl, parses it with MoviesRepository.parseMoviesJson, and stores the
 * result both as the shown list and as an unfiltered copy. filterMovies reads only that copy, so
 * each search starts from the full data. Factory builds the model with its URL.
 */
package com.elvimex.tv.features.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elvimex.tv.core.network.fetchJsonFromUrl
import com.elvimex.tv.features.movies.data.model.MovieGroup
import com.elvimex.tv.features.movies.data.repository.MoviesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MoviesViewModel(
    private val jsonUrl: String
) : ViewModel() {

    private val _movieGroups = MutableStateFlow<List<MovieGroup>>(emptyList())
    val movieGroups: StateFlow<List<MovieGroup>> = _movieGroups.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * Unfiltered result of the last successful parse; filterMovies searches it and restores it on
     * a blank query.
     */
    private var originalMovieGroups: List<MovieGroup> = emptyList()

    init {
        loadMovies()
    }

    private fun loadMovies() {
        viewModelScope.launch {
            _isLoading.value = true
            // Clears any earlier message so a stale error is not shown during this load.
            _errorMessage.value = null
            try {
                val jsonString = fetchJsonFromUrl(jsonUrl)
                if (jsonString != null) {
                    val parsed = MoviesRepository.parseMoviesJson(jsonString)
                    originalMovieGroups = parsed
                    _movieGroups.value = parsed
                } else {
                    // A null body leaves both lists as they were and only sets the message.
                    _errorMessage.value = "Data loading failed"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _errorMessage.value = "Data analysis error"
            } finally {
                // Runs whether the fetch succeeded, returned null or threw, so the loading flag
                // always ends false.
                _isLoading.value = false
            }
        }
    }

    fun filterMovies(query: String) {
        if (query.isBlank()) {
            _movieGroups.value = originalMovieGroups
            return
        }

        val lowerQuery = query.lowercase()
        // Example: query "war" keeps every movie of a group titled "War Films", but from a group
        // "Drama" only movies whose name or category contains "war"; groups left empty are
        // dropped.
        val filtered = originalMovieGroups.mapNotNull { group ->
            val matchingMovies = group.movies.filter { movie ->
                movie.name.lowercase().contains(lowerQuery) ||
                        movie.category.lowercase().contains(lowerQuery) ||
                        group.groupTitle.lowercase().contains(lowerQuery)
            }
            if (matchingMovies.isNotEmpty()) {
                MovieGroup(groupTitle = group.groupTitle, movies = matchingMovies)
            } else {
                null
            }
        }
        _movieGroups.value = filtered
    }

    class Factory(private val jsonUrl: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Also accepts a request for a supertype of MoviesViewModel; any other class throws.
            if (modelClass.isAssignableFrom(MoviesViewModel::class.java)) {
                return MoviesViewModel(jsonUrl) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
