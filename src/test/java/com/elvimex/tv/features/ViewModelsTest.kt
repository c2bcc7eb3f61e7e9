/*
 * Tests MoviesViewModel and SeriesViewModel directly, with no screen, against TestServer. Each
 * view model fetches on the IO dispatcher and publishes on the main looper, so the tests turn that
 * looper until a condition holds. The movie tests cover loading, case-insensitive filtering and
 * the download failure text. The series test covers grouping episodes into series and both failure
 * texts.
 */
package com.elvimex.tv.features

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvimex.tv.TestServer
import com.elvimex.tv.features.movies.MoviesViewModel
import com.elvimex.tv.features.series.SeriesViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ViewModelsTest {
    @get:Rule
    val server = TestServer()

    private val url = "https://tv-data.example/list.json"

    /** Lets the view model's load, which fetches on the IO dispatcher, land on the main looper. */
    private fun waitUntil(condition: () -> Boolean) {
        // The deadline is 10 s of real time. Each turn runs the queued main-looper tasks and then
        // sleeps 10 ms so the IO thread can progress.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Builds one movie object in which only name and title vary.
     */
    private fun movie(name: String, title: String) =
        """{"name": "$name", "id": "1", "logo": "", "title": "$title", "quality": "HD", "url": "u"}"""

    @Test
    fun moviesLoadAndFilterByNameCategoryOrGroupTitle() {
        // Each key of the object becomes a group title, in key order, and each value is that
        // group's list of movies.
        server.bodies[url] = """{"Action": [${movie("Fast Road", "Thriller")}, ${movie("Slow Boat", "Drama")}],
                                 "Comedy": [${movie("Happy Days", "Family")}]}"""
        val viewModel = MoviesViewModel.Factory(url).create(MoviesViewModel::class.java)
        waitUntil { !viewModel.isLoading.value }
        fun shown() = viewModel.movieGroups.value.map { group -> group.groupTitle to group.movies.map { it.name } }

        assertEquals(listOf("Action" to listOf("Fast Road", "Slow Boat"), "Comedy" to listOf("Happy Days")), shown())
        // "FAST" matches Fast Road's name regardless of case. Groups with no match are dropped, so
        // Comedy disappears.
        viewModel.filterMovies("FAST")
        assertEquals(listOf("Action" to listOf("Fast Road")), shown())
        // "drama" matches no name, only Slow Boat's title field, so Action keeps just that movie.
        viewModel.filterMovies("drama")
        assertEquals(listOf("Action" to listOf("Slow Boat")), shown())
        // "comedy" matches the group name Comedy rather than any movie's name or title, and yields
        // Happy Days.
        viewModel.filterMovies("comedy")
        assertEquals(listOf("Comedy" to listOf("Happy Days")), shown())
        // A blank query counts as no filter, so all three movies come back.
        viewModel.filterMovies(" ")
        assertEquals(3, shown().sumOf { it.second.size })
    }

    @Test
    fun aFailedMovieDownloadShowsItsText() {
        val viewModel = MoviesViewModel.Factory(url).create(MoviesViewModel::class.java)
        waitUntil { !viewModel.isLoading.value }
        // Nothing is served for this URL, so the 404 ends in the load-failure text rather than an
        // empty list.
        assertEquals("Data loading failed", viewModel.errorMessage.value)
    }

    @Test
    fun episodeGroupsBecomeSeriesAndFailuresShowTheirTexts() {
        // A list of episode lists. The empty middle list adds no series. Each non-empty list
        // becomes one series, named after its title and given its episodes' logo as poster.
        server.bodies[url] = """[[{"name": "E1", "logo": "a.png", "title": "Show A", "url": "a1"},
                                  {"name": "E2", "logo": "a.png", "title": "Show A", "url": "a2"}],
                                 [],
                                 [{"name": "E1", "logo": "b.png", "title": "Show B", "url": "b1"}]]"""
        val viewModel = SeriesViewModel()
        viewModel.loadSeries(url)
        waitUntil { viewModel.seriesMap.value.isNotEmpty() }
        // All series sit under the single key "Series"; getValue throws if that key is missing.
        val series = viewModel.seriesMap.value.getValue("Series")
        assertEquals(listOf("Show A" to 2, "Show B" to 1), series.map { it.name to it.episodes.size })
        assertEquals("a.png", series[0].poster)

        // An object where a list is expected downloads fine and fails at parsing, giving the
        // analysis text. The 404 below fails at download instead.
        server.bodies[url] = "{}"
        viewModel.loadSeries(url)
        waitUntil { viewModel.errorMessage.value != null }
        assertEquals("Data analysis error", viewModel.errorMessage.value)
        viewModel.loadSeries("https://tv-data.example/missing.json")
        // The second failure replaces the first text, so the wait matches the exact string.
        waitUntil { viewModel.errorMessage.value == "Data loading failed" }
    }
}
