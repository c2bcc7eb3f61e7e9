/*
 * Fetches series JSON from a URL in viewModelScope, parses it into category-keyed series lists,
 * and exposes the result and any error text as read-only StateFlows.
 */
package com.elvimex.tv.features.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvimex.tv.core.network.fetchJsonFromUrl
import com.elvimex.tv.features.series.data.model.SeriesItem
import com.elvimex.tv.features.series.data.repository.parseSeriesJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesViewModel : ViewModel() {
    private val _seriesMap = MutableStateFlow<Map<String, List<SeriesItem>>>(emptyMap())
    val seriesMap: StateFlow<Map<String, List<SeriesItem>>> = _seriesMap.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    fun loadSeries(jsonUrl: String) {
        viewModelScope.launch {
            // Clearing the error first hides an old message during a retry, while the previous
            // series map stays until a parse succeeds.
            _errorMessage.value = null
            fetchJsonFromUrl(jsonUrl)?.let {
                try {
                    _seriesMap.value = parseSeriesJson(it)
                } catch (e: Exception) {
                    _errorMessage.value = "Data analysis error"
                }
            } ?: run {
                // A null fetch result ends here, and the series map is left unchanged.
                _errorMessage.value = "Data loading failed"
            }
        }
    }
}
