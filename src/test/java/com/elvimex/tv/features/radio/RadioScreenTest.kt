/*
 * Runs the radio screen inside the whole app. Station data is a JSON list from TestServer, and
 * each station plays on a platform MediaPlayer simulated by ShadowMediaPlayer, with every player
 * recorded as it is created. The test checks the station grid, the muted looping background, that
 * switching or stopping ends the old player, that the centre control restarts on a new one, that
 * idle controls hide and return, and that back ends playback.
 */
package com.elvimex.tv.features.radio

import android.media.MediaPlayer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import com.elvimex.tv.AppTest
import com.elvimex.tv.openFromHome
import com.elvimex.tv.pressBack
import com.elvimex.tv.shownPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

@OptIn(ExperimentalTestApi::class)
class RadioScreenTest : AppTest() {
    private val stations = (1..9).map { "https://radio-list.example/station$it.mp3" }
    /**
     * Filled in creation order by the create listener, so last() is the newest player.
     */
    private val players = mutableListOf<MediaPlayer>()

    /**
     * Waits for the UI to settle, then checks that the newest player holds the given source and is
     * playing.
     */
    private fun assertPlaying(url: String) {
        compose.waitForIdle()
        assertEquals(DataSource.toDataSource(url), shadowOf(players.last()).dataSource)
        assertTrue(players.last().isPlaying)
    }

    @Test
    fun playStopAndRestartAStationAndHideTheControls() {
        // Host set-up: Robolectric's MediaPlayer plays only registered sources.
        // Station 7 never gets past preparing.
        stations.forEach {
            // stations[6] is Station 7, since names count from index + 1; every other station gets
            // a zero preparation delay.
            val preparation = if (it == stations[6]) -1 else 0
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, preparation))
        }
        // A call in a state that the platform refuses throws, as it does there.
        ShadowMediaPlayer.setCreateListener { player, shadow ->
            shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT)
            players += player
        }
        server.bodies["https://radio-list.example/radio.json"] = stations.mapIndexed { i, url ->
            """{"name": "Station ${i + 1}", "logo": "", "url": "$url"}"""
        }.joinToString(",", "[", "]")

        compose.openFromHome("Radio")
        compose.waitUntilAtLeastOneExists(hasContentDescription("Station 1"), 10_000)
        compose.onNodeWithContentDescription("Station 8").assertExists()
        compose.onNodeWithContentDescription("Station 9").assertDoesNotExist()
        val background = compose.shownPlayer()
        assertEquals(
            "android.resource://com.elvimex.tv/raw/animation",
            background.currentMediaItem?.localConfiguration?.uri.toString()
        )
        assertEquals(0f, background.volume)
        assertEquals(Player.REPEAT_MODE_ALL, background.repeatMode)

        compose.onNodeWithContentDescription("Station 7").performClick()
        compose.onNodeWithContentDescription("Station 6").performClick()
        assertPlaying(stations[5])
        // players.size - 2 is the player made for Station 7, which must be ended even though it
        // never finished preparing.
        assertEquals(State.END, shadowOf(players[players.size - 2]).state)
        // The centre control is told apart from the station tiles by being clickable inside a
        // clickable parent and having no content description.
        val centre = compose.onNode(
            hasClickAction() and hasAnyAncestor(hasClickAction()) and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        )
        val first = players.last()
        centre.performClick()
        // The first click ends the player, and the second starts Station 6 again on a fresh
        // MediaPlayer.
        assertEquals(State.END, shadowOf(first).state)
        centre.performClick()
        assertPlaying(stations[5])
        assertTrue(players.last() !== first)

        // The controls stay up through 9 s of idle and are gone by 10 s; a tap on the root shows
        // them again.
        compose.mainClock.advanceTimeBy(9_000)
        compose.onNodeWithContentDescription("Station 1").assertExists()
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Station 1").assertDoesNotExist()
        compose.onRoot().performClick()
        compose.onNodeWithContentDescription("Station 1").assertExists()

        compose.pressBack()
        // Back ends the newest player.
        assertEquals(State.END, shadowOf(players.last()).state)
    }
}
