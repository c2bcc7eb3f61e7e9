/*
 * Runs the series screen inside the whole app, with Coil's global loader swapped for one that
 * records the data of each request it starts. The Arabic category's JSON, keyed by show name,
 * comes from TestServer. The test opens Arabic, filters with the search field, plays an episode,
 * goes back, checks which images were requested and finally opens the category with the remote's
 * select key.
 */
package com.elvimex.tv.features.series

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest
import com.elvimex.tv.R
import com.elvimex.tv.AppTest
import com.elvimex.tv.openFromHome
import com.elvimex.tv.pressBack
import com.elvimex.tv.startedPlayerUrl
import com.elvimex.tv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class SeriesScreenTest : AppTest() {
    /** What the screens asked Coil to show: a poster url or the placeholder's resource id. */
    private val imagesShown = mutableListOf<Any>()

    @Test
    fun aCategoryListsItsSeriesPlaysAnEpisodeAndKeepsItsPoster() {
        // Installed before the screen opens, so its first requests are recorded too.
        Coil.setImageLoader(
            ImageLoader.Builder(compose.activity).eventListener(object : EventListener {
                override fun onStart(request: ImageRequest) {
                    imagesShown += request.data
                }
            }).build()
        )
        // Desert Tales has two episodes, and only the first has a logo; City Lights has one
        // episode.
        server.bodies["https://tv-data.example/series-ar.json"] = """
            {"Desert Tales": [{"name": "Desert Tales 1", "logo": "https://tv-data.example/img/dt.png",
                               "url": "https://tv-data.example/series/dt1.mp4"},
                              {"name": "Desert Tales 2", "url": "https://tv-data.example/series/dt2.mp4"}],
             "City Lights": [{"name": "City Lights 1", "url": "https://tv-data.example/series/cl1.mp4"}]}
        """
        compose.openFromHome("Series")
        compose.onNodeWithText("Turkish").assertExists()
        // Before any category is opened, five requests start, each with the placeholder resource
        // id.
        assertEquals(List(5) { R.drawable.ic_default_movie }, imagesShown)

        compose.onNodeWithText("Arabic").performClick()
        compose.waitForText("Desert Tales 1")
        compose.onNodeWithText("City Lights").assertExists()
        val search = compose.onNode(hasSetTextAction())
        // The lower-case query matches only Desert Tales 2, so the filter ignores case.
        search.performTextInput("tales 2")
        compose.onNodeWithText("Desert Tales 2").assertExists()
        compose.onNodeWithText("Desert Tales 1").assertDoesNotExist()
        compose.onNodeWithText("City Lights").assertDoesNotExist()
        search.performTextClearance()
        search.performTextInput("no such show")
        // A query that matches nothing still leaves the field on screen to be cleared.
        search.assertExists()
        search.performTextClearance()

        compose.onNodeWithText("Desert Tales 1").performClick()
        assertEquals("https://tv-data.example/series/dt1.mp4", compose.startedPlayerUrl())

        // Cleared so that only requests made after going back are counted.
        imagesShown.clear()
        compose.pressBack()
        compose.onNodeWithText("Arabic").assertExists()
        assertTrue(imagesShown.toString(), "https://tv-data.example/img/dt.png" in imagesShown)
        // After going back, the poster of Desert Tales 1 is requested, and the placeholder only
        // four times instead of five.
        assertEquals(4, imagesShown.count { it == R.drawable.ic_default_movie })

        // The remote's select key opens the tile that has the focus at start.
        compose.onNodeWithText("Arabic").assertIsFocused().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForText("Desert Tales 1")
    }
}
