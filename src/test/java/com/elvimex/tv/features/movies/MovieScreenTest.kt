/*
 * Tests MovieScreen both through the app and on its own. The app tests cover loading groups from
 * the served file and searching. They also cover clicking a movie without a url, which only shows
 * a toast, and clicking one with a url, which starts PlayerActivity and stores its logo. The
 * remaining tests cover the three failure texts and initial focus when the screen is hosted
 * directly.
 */
package com.elvimex.tv.features.movies

import android.content.Context
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.elvimex.tv.AppTest
import com.elvimex.tv.features.movies.ui.MovieScreen
import com.elvimex.tv.openFromHome
import com.elvimex.tv.pressBack
import com.elvimex.tv.show
import com.elvimex.tv.startedPlayerUrl
import com.elvimex.tv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MovieScreenTest : AppTest() {
    @Test
    fun loadSearchAndPlayAMovie() {
        // Lost Reel has no url and Happy Days has no logo, so the data also exercises missing
        // fields.
        server.bodies["https://tv-data.example/movies.json"] = """
            {"Action": [{"name": "Fast Road", "logo": "https://tv-data.example/img/fast.png",
                         "url": "https://tv-data.example/movies/fast.mp4"},
                        {"name": "Lost Reel", "logo": "https://tv-data.example/img/lost.png"}],
             "Comedy": [{"name": "Happy Days", "url": "https://tv-data.example/movies/happy.mp4"}]}
        """
        compose.openFromHome("Movies")
        compose.waitForText("Fast Road")
        compose.onNodeWithText("Comedy").assertExists()

        val search = compose.onNode(hasSetTextAction())
        search.performTextInput("happy")
        compose.onNodeWithText("Happy Days").assertExists()
        compose.onNodeWithText("Fast Road").assertDoesNotExist()
        // With the search for "happy", Action loses all its movies and its title goes with them.
        compose.onNodeWithText("Action").assertDoesNotExist()
        // Clearing the search restores the full list before the clicks below.
        search.performTextClearance()

        compose.onNodeWithText("Lost Reel").performClick()
        // A movie without a url starts nothing; the screen reports it with a toast.
        assertEquals("رابط الفيلم غير متاح", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("Fast Road").performClick()
        // startedPlayerUrl also asserts that the started activity is PlayerActivity.
        assertEquals("https://tv-data.example/movies/fast.mp4", compose.startedPlayerUrl())
        val prefs = compose.activity.getSharedPreferences("movie_prefs", Context.MODE_PRIVATE)
        assertEquals("https://tv-data.example/img/fast.png", prefs.getString("logo_movies", null))
    }

    @Test
    fun failedDownloadParseErrorAndEmptyListShowTheirTexts() {
        // null leaves the file unserved, so the 404 gives the download failure. [] is valid JSON
        // of the wrong shape, which gives the parse failure. {} parses to no groups, which gives
        // the empty text.
        val texts = listOf(
            null to "فشل تحميل الأفلام من الرابط",
            "[]" to "خطأ في تحليل بيانات الأفلام",
            "{}" to "لا توجد أفلام متاحة"
        )
        for ((body, text) in texts) {
            // A body stays set from earlier rounds, so the unserved case must come first.
            body?.let { server.bodies["https://tv-data.example/movies.json"] = it }
            compose.openFromHome("Movies")
            compose.waitForText(text)
            compose.pressBack()
        }
    }

    @Test
    fun onlyTheFirstCardTakesTheInitialFocus() {
        server.bodies["https://tv-data.example/movies.json"] = """{"Action": [{"name": "Fast Road"}, {"name": "Slow Road"}]}"""
        // show hosts the screen directly because MainActivity's route does not pass
        // requestInitialFocus.
        compose.show {
            MovieScreen("https://tv-data.example/movies.json", "movies", rememberNavController(), requestInitialFocus = true)
        }
        // Waiting for the second card makes sure both cards exist before the focus check.
        compose.waitForText("Slow Road")
        compose.onNodeWithText("Fast Road").assertIsFocused()
    }
}
