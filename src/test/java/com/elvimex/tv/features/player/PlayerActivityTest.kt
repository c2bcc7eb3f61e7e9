/*
 * Checks PlayerActivity under Robolectric: which url its player loads from the VIDEO_URL extra,
 * entering picture-in-picture when the user leaves, releasing the player on stop, and resuming at
 * the same position after a stop and a start. Each test builds an Intent, drives the lifecycle
 * through ActivityScenario or an ActivityController, and reads the player from the PlayerView.
 */
package com.elvimex.tv.features.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvimex.tv.R
import com.elvimex.tv.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PlayerActivityTest {
    // Keeps the player's own loads on this machine.
    @get:Rule
    val server = TestServer()

    /** Starts the player as the app does; the ads stand-in's failed load leads to playVideo. */
    private fun playedUrl(videoUrl: String): String {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlayerActivity::class.java)
            .putExtra("VIDEO_URL", videoUrl)
        // Closing the scenario through use destroys the activity, and the return inside this
        // inline block runs that close before playedUrl hands back the url.
        ActivityScenario.launch<PlayerActivity>(intent).use { scenario ->
            var url = ""
            scenario.onActivity { activity ->
                val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
                // With no current media item the chain yields null, and toString turns it into the
                // text "null", so a missing item fails the comparison instead of throwing.
                url = player.currentMediaItem?.localConfiguration?.uri.toString()
            }
            return url
        }
    }

    @Test
    fun playsTheExtrasUrlAndTheSampleUrlWhenTheExtraIsEmpty() {
        assertEquals("https://tv-data.example/movies/a.mp4", playedUrl("https://tv-data.example/movies/a.mp4"))
        // An empty extra makes the activity play this fixed sample url.
        assertEquals("https://storage.googleapis.com/exoplayer-test-media-0/play.mp3", playedUrl(""))
    }

    @Test
    fun leavingEntersPictureInPictureOnAPhoneOnlyAndStopReleasesThePlayer() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The same flow runs twice, first as a phone and then as a TV that reports the leanback
        // feature.
        for (isTv in listOf(false, true)) {
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, isTv)
            val intent = Intent(context, PlayerActivity::class.java).putExtra("VIDEO_URL", "https://tv-data.example/a.mp4")
            // setup() runs create, start and resume, and use destroys the activity at the end of
            // each round.
            Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().use { controller ->
                val player = controller.get().findViewById<PlayerView>(R.id.player_view).player as ExoPlayer
                controller.userLeaving()
                assertEquals(!isTv, controller.get().isInPictureInPictureMode)
                controller.pause().stop()
                // The player was captured before stop, so the released instance itself is checked.
                assertTrue(player.isReleased)
            }
        }
    }

    @Test
    fun playbackWaitsForTheStartAndAReturnResumesWhereItStopped() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PlayerActivity::class.java)
            .putExtra("VIDEO_URL", "https://tv-data.example/a.mp4")
        Robolectric.buildActivity(PlayerActivity::class.java, intent).create().use { controller ->
            val view = controller.get().findViewById<PlayerView>(R.id.player_view)
            assertNull(view.player) // the ad's answer came before the activity was started
            controller.start()
            val first = view.player!!
            first.seekTo(5_000)
            // A stop and a start must build a new player that is ready to play and seeks to where
            // the first one stood, 5_000 ms here.
            controller.stop().start()
            val second = view.player as ExoPlayer
            assertTrue(second !== first && !second.isReleased && second.playWhenReady)
            assertEquals(5_000, second.currentPosition)
        }
    }
}
