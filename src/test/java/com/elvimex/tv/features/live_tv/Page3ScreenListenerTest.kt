/*
 * Tests Page3ScreenListener on its own, with a real ExoPlayer and the virtual time of runTest.
 * Buffering follows the playback state. A player error sets the connection warning and schedules a
 * retry 3000 ms later that restarts playback. The warning lasts until the state becomes READY.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class Page3ScreenListenerTest {
    @Test
    fun bufferingFollowsTheStateAndAnErrorWarnsAndRetriesUntilReady() = runTest {
        val player = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
        val isBuffering = mutableStateOf(false)
        val connectionError = mutableStateOf(false)
        // The test scope is passed as the listener's scope, so the delayed retry runs on virtual
        // time that advanceTimeBy controls.
        val listener = Page3ScreenListener(isBuffering, connectionError, this, player)

        listener.onPlaybackStateChanged(Player.STATE_BUFFERING)
        assertTrue(isBuffering.value)

        listener.onPlayerError(
            PlaybackException("lost", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)
        )
        assertTrue(connectionError.value)
        // 2999 ms is one short of the 3000 ms delay, so the retry must not have run yet.
        advanceTimeBy(2999)
        assertFalse(player.playWhenReady)
        advanceTimeBy(1)
        // advanceTimeBy does not run a task that falls due exactly at the new time, so runCurrent
        // runs the retry due at 3000 ms.
        runCurrent()
        assertTrue(player.playWhenReady) // the retry prepared and restarted the player

        listener.onPlaybackStateChanged(Player.STATE_IDLE)
        assertFalse(isBuffering.value)
        assertTrue(connectionError.value) // only READY clears the warning
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertFalse(connectionError.value)
        player.release()
    }
}
