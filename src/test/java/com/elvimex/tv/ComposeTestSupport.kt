/*
 * Shared set-up for the Robolectric Compose tests. AppTest chains three rules in a fixed order:
 * snapshot-write forwarding, the local HTTPS server, then the compose rule that launches
 * MainActivity. This order makes the proxy settings and write handling exist before the activity
 * first loads data. The MainRule extensions drive the app as a user would, by clicking home items,
 * pressing Back and waiting for text that arrives from the network. They also read back side
 * effects: the Intent started for the player and the media3 Player on screen. show swaps in a
 * composable that no route hosts.
 */
package com.elvimex.tv

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.elvimex.tv.features.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Host set-up: Compose applies state writes made outside a composition (a screen's state set when
 * its load returns) through a dispatcher that it binds once per JVM, to the first test's main
 * looper; Robolectric resets that looper for each test, so later tests would keep those writes
 * pending and never get idle. This applies them on the current test's main looper instead.
 */
class AppliesStateWrites : ExternalResource() {
    /**
     * Kept so after() can unregister the observer. Otherwise it would keep posting applies after
     * the test ends.
     */
    private var observer: ObserverHandle? = null

    override fun before() {
        // Flushes writes that are already pending before the observer exists, so they do not wait
        // for some later write.
        Snapshot.sendApplyNotifications()
        val main = Handler(Looper.getMainLooper())
        // Each global write posts one apply to the main looper captured for this test, so the
        // write takes effect the next time that looper runs its queue.
        observer = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
    }

    override fun after() {
        observer?.dispose()
    }
}

/**
 * The star projection lets these extensions accept whatever rule createAndroidComposeRule returns
 * for MainActivity.
 */
typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/** A test of the app as it runs: MainActivity started, its https URLs served from this machine. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    // JUnit runs before() from the lowest order to the highest and after() in reverse. The
    // activity therefore starts only after the server has set the proxy properties, and it is torn
    // down before the server stops.
    @get:Rule(order = 0)
    val stateWrites = AppliesStateWrites()

    @get:Rule(order = 1)
    val server = TestServer()

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()
}

/**
 * Matches when any of the node's text values matches the whole pattern, because Regex.matches is
 * anchored at both ends. A node without a Text property gives an empty list and never matches.
 */
fun hasTextMatching(pattern: String) = SemanticsMatcher("text matches $pattern") { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).matches(it.text) }
}

/** Waits, in real time, for a text that a network load brings. */
@OptIn(ExperimentalTestApi::class)
fun MainRule.waitForText(text: String) = waitUntilAtLeastOneExists(hasText(text), 10_000)

/** Opens a home menu item by click, as a user would. */
fun MainRule.openFromHome(item: String) {
    // The waitForIdle lets navigation and the new screen's first composition finish before the
    // caller asserts anything.
    onNodeWithText(item).performClick()
    waitForIdle()
}

fun MainRule.pressBack() {
    // runOnIdle presses Back on the UI thread once pending work has settled. Going through the
    // dispatcher lets the callbacks registered by the screens and the NavHost handle it, as a real
    // key press would.
    runOnIdle { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** The VIDEO_URL of the PlayerActivity that the last click started. */
fun MainRule.startedPlayerUrl(): String? = runOnIdle {
    // nextStartedActivity removes the intent it returns from Robolectric's record, so a second
    // call sees the next start, not this one.
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(PlayerActivity::class.java.name, intent.component?.className)
    intent.getStringExtra("VIDEO_URL")
}

/** The player of the screen's media3 PlayerView (Live TV's channel, Radio's background). */
fun MainRule.shownPlayer(): Player = runOnIdle { findPlayerView(activity.window.decorView)!!.player!! }

/**
 * Depth-first search of the view tree. It returns the view itself if it is a PlayerView, otherwise
 * the first match among its children in order; a non-PlayerView leaf gives null.
 */
private fun findPlayerView(view: View): PlayerView? = view as? PlayerView
    ?: (view as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { findPlayerView(group.getChildAt(it)) }
    }

/** Puts a part that no screen of the app hosts in place of MainActivity's content. */
fun MainRule.show(content: @Composable () -> Unit) {
    // Replacing the activity's content removes the NavHost, so the app's routes are unavailable
    // for the rest of the test.
    runOnUiThread { activity.setContent(content = content) }
    waitForIdle()
}
