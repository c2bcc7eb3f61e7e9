package com.elvimex.tv.features.player

import android.content.Intent
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvimex.tv.R
import com.elvimex.tv.TestServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PlayerActivityTest {
    // Keeps the player's own loads on this machine.
    @get:Rule
    val server = TestServer()

    /** Starts the player as the app does; the ads stand-in's failed load leads to playVideo. */
    private fun playedUrl(videoUrl: String): String {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlayerActivity::class.java)
            .putExtra("VIDEO_URL", videoUrl)
        ActivityScenario.launch<PlayerActivity>(intent).use { scenario ->
            var url = ""
            scenario.onActivity { activity ->
                val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
                url = player.currentMediaItem?.localConfiguration?.uri.toString()
            }
            return url
        }
    }

    @Test
    fun playsTheExtrasUrlAndTheSampleUrlWhenTheExtraIsEmpty() {
        assertEquals("https://tv-data.example/movies/a.mp4", playedUrl("https://tv-data.example/movies/a.mp4"))
        assertEquals("https://storage.googleapis.com/exoplayer-test-media-0/play.mp3", playedUrl(""))
    }
}
