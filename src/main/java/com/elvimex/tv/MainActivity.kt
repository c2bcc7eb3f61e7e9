/*
 * Builds the whole UI as one Compose navigation graph inside a single activity. The home screen
 * gets one callback per menu item, and each callback pushes a route onto the shared NavController.
 * Every other screen receives that same controller, so it can push further routes, such as the
 * series and player entries, or pop back. Data screens build their JSON location by appending a
 * file name to DATA_BASE_URL. Settings and playback leave the graph: each starts another activity
 * through an Intent.
 */
package com.elvimex.tv

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.elvimex.tv.features.live_tv.Page3Screen
import com.elvimex.tv.features.movies.ui.MovieScreen
import com.elvimex.tv.features.player.PlayerActivity
import com.elvimex.tv.features.radio.RadioScreen
import com.elvimex.tv.features.series.ui.SeriesCategoriesScreen
import com.elvimex.tv.features.series.ui.SeriesScreen
import com.elvimex.tv.home.CreativeHomeScreen
import com.elvimex.tv.navigation.Routes

/** Host of the data files that the screens load (channels, movies, series). */
const val DATA_BASE_URL = "https://tv-data.example/"

/**
 * The launcher activity: one NavHost joins every screen, starting at the home menu.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // rememberNavController keeps one controller across recompositions, and every lambda
            // below captures this same instance, so navigation from any screen lands on one back
            // stack.
            val navController = rememberNavController()
            NavHost(navController = navController, startDestination = Routes.HOME) {
                composable(Routes.HOME) {
                    CreativeHomeScreen(
                        onNavigateToLiveTv = { navController.navigate(Routes.LIVE_TV) },
                        onNavigateToMovies = { navController.navigate(Routes.MOVIES) },
                        onNavigateToSeries = { navController.navigate(Routes.SERIES) },
                        onNavigateToRadio = { navController.navigate(Routes.RADIO) },
                        // The app has no settings screen of its own: the device's settings open.
                        onNavigateToSettings = { startActivity(Intent(Settings.ACTION_SETTINGS)) }
                    )
                }
                composable(Routes.LIVE_TV) {
                    Page3Screen(navController)
                }
                // The movies file and the key "movies" are fixed here. MovieScreenTest expects a
                // clicked movie's logo under "logo_" followed by this key.
                composable(Routes.MOVIES) {
                    MovieScreen(
                        jsonUrl = DATA_BASE_URL + "movies.json",
                        categoryKey = "movies",
                        navController = navController
                    )
                }
                composable(Routes.SERIES) {
                    SeriesCategoriesScreen(navController)
                }
                // Both path segments come back as strings: file is appended to DATA_BASE_URL and
                // key is passed on as is, so a route of series/a.json/k loads DATA_BASE_URL plus
                // a.json with key k.
                composable("series/{file}/{key}") { entry ->
                    val args = entry.arguments!!
                    SeriesScreen(DATA_BASE_URL + args.getString("file"), args.getString("key")!!, navController)
                }
                composable(Routes.RADIO) {
                    RadioScreen()
                }
                // The player is an activity of its own: this entry starts it and steps back, so
                // Back from the player returns to the screen the user came from.
                composable("player/{name}/{url}") { entry ->
                    val url = entry.arguments?.getString("url")
                    // LaunchedEffect(Unit) runs its block once, when this entry enters
                    // composition, and not on later recompositions, so each navigation here starts
                    // the player once.
                    LaunchedEffect(Unit) {
                        startActivity(
                            Intent(this@MainActivity, PlayerActivity::class.java).putExtra("VIDEO_URL", url)
                        )
                        // If this entry stayed on the stack, Back from the player would land on
                        // it; it draws nothing and its effect has already run.
                        navController.popBackStack()
                    }
                }
            }
        }
    }
}
