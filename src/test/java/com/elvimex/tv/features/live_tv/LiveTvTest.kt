/*
 * Drives the live TV screen end to end with channels served by TestServer. The test opens a
 * section and plays a channel in the on-screen player, then toggles full screen and applies a
 * search. Back then unwinds each level to the home menu, and the player must be released by then.
 * A second test serves nothing and expects the failure text.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.exoplayer.ExoPlayer
import com.elvimex.tv.AppTest
import com.elvimex.tv.openFromHome
import com.elvimex.tv.pressBack
import com.elvimex.tv.shownPlayer
import com.elvimex.tv.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LiveTvTest : AppTest() {
    /**
     * Two sections, News with two channels and Sports with one, are enough to tell the top level,
     * a section and a search result apart.
     */
    private val channels = """
        {"News": [{"name": "News One", "url": "https://tv-data.example/live/news1.mp4"},
                  {"name": "News Two", "url": "https://tv-data.example/live/news2.mp4"}],
         "Sports": [{"name": "Sport Max", "url": "https://tv-data.example/live/sport.mp4"}]}
    """

    /**
     * Reads the URI of the player's current media item; a missing item gives the text "null".
     */
    private fun playingUrl() = compose.shownPlayer().currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun browseSearchPlayAndBackOutLevelByLevel() {
        server.bodies["https://tv-data.example/channels.json"] = channels
        compose.openFromHome("Live TV")
        compose.waitForText("News")
        compose.onNodeWithText("Sports").assertExists()

        // Opening a section lists its channels and hides the other section names.
        compose.onNodeWithText("News").performClick()
        compose.onNodeWithText("News Two").assertExists()
        compose.onNodeWithText("Sports").assertDoesNotExist()

        compose.onNodeWithText("News One").performClick()
        assertEquals("https://tv-data.example/live/news1.mp4", playingUrl())
        // Kept so the release can be checked after the screen is gone.
        val player = compose.shownPlayer() as ExoPlayer
        // A second click on the channel already playing switches to full screen.
        compose.onNodeWithText("News One").performClick()
        compose.onNodeWithText("News Two").assertDoesNotExist() // full screen: the list is gone

        compose.pressBack()
        compose.onNodeWithText("News Two").assertExists()

        // Typed while News is open, the search still reaches other sections: it shows Sports and
        // its channel.
        compose.onNode(hasSetTextAction()).performTextInput("sport")
        compose.onNodeWithText("Sports").assertExists()
        compose.onNodeWithText("Sport Max").assertExists()
        compose.onNodeWithText("News Two").assertDoesNotExist()

        // Back first clears the search, which returns to the News section still open beneath it.
        compose.pressBack()
        compose.onNodeWithText("News Two").assertExists()
        // The next Back leaves the section for the list of section names.
        compose.pressBack()
        compose.onNodeWithText("Sports").assertExists()
        compose.onNodeWithText("News Two").assertDoesNotExist()
        compose.pressBack()
        compose.onNodeWithText("INTREPID TV").assertExists()
        // Leaving the screen must release the ExoPlayer it created.
        assertTrue(player.isReleased)
    }

    @Test
    fun aListThatCannotLoadShowsTheErrorText() {
        compose.openFromHome("Live TV")
        compose.waitForText("❌ Channels failed to load. Check your internet connection.")
    }
}
