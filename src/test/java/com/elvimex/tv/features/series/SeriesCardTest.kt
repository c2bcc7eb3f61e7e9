/*
 * Checks SeriesCard and MovieCard drawn on their own through compose.show. The first test hosts
 * SeriesCard in a two-route NavHost, opens its episodes dialog, picks an episode and reads the
 * JSON argument passed to the player route. The second checks that the movie poster is labelled
 * with the movie's name.
 */
package com.elvimex.tv.features.series

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elvimex.tv.AppTest
import com.elvimex.tv.features.movies.data.model.MovieItem
import com.elvimex.tv.features.movies.ui.components.MovieCard
import com.elvimex.tv.features.series.data.model.EpisodeItem
import com.elvimex.tv.features.series.data.model.SeriesItem
import com.elvimex.tv.features.series.ui.components.SeriesCard
import com.elvimex.tv.show
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class SeriesCardTest : AppTest() {
    @Test
    fun theEpisodesDialogNavigatesToThePlayerWithTheEpisodeJson() {
        val episodes = listOf(
            EpisodeItem("Pilot", "https://tv-data.example/img/p.png", "Show A", "https://tv-data.example/s/1.mp4"),
            EpisodeItem("Second", "", "Show A", "https://tv-data.example/s/2.mp4")
        )
        val series = SeriesItem("Show A", "https://tv-data.example/img/p.png", "Series", "", "", episodes)
        // lateinit because it is assigned inside the composition that show runs.
        lateinit var navController: NavHostController
        compose.show {
            navController = rememberNavController()
            NavHost(navController, startDestination = "card") {
                composable("card") { SeriesCard(series, episodes, navController, onClick = {}, onFocus = {}) }
                // An empty destination, since only the route argument is read.
                composable("player/{episode}") {}
            }
        }
        compose.onNodeWithText("Show A").assertExists()
        compose.onNodeWithContentDescription("Episodes").performClick()
        // The dialog row is found by the episode's toString() text.
        compose.onNodeWithText(episodes[1].toString()).performClick()

        // No Close text means that picking the episode dismissed the dialog.
        compose.onNodeWithText("Close").assertDoesNotExist()
        // runOnIdle lets navigation settle before the back stack is read.
        val episodeJson = compose.runOnIdle { navController.currentBackStackEntry?.arguments?.getString("episode") }
        assertEquals(Gson().toJson(episodes[1]), episodeJson)
    }

    @Test
    fun movieCardShowsTheMoviesPoster() {
        val movie = MovieItem("Fast Road", "1", "https://tv-data.example/img/fast.png", "Action", "HD", "u")
        compose.show { MovieCard(movie, isFocused = false) }
        compose.onNodeWithContentDescription("Fast Road").assertExists()
    }
}
