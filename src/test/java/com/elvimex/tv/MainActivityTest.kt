/*
 * Checks the home screen as it launches: its title, its five menu items, the date and the time. It
 * also checks that arrow keys move along the menu and that a click opens each item's screen. No
 * data is served for live TV or movies, so those screens are recognised by their load-failure
 * texts. Series is recognised by a category name, and Radio by a station that the test serves.
 */
package com.elvimex.tv

import android.provider.Settings
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class MainActivityTest : AppTest() {
    @Test
    fun startShowsTitleMenuDateAndTime() {
        compose.onNodeWithText("INTREPID TV").assertExists()
        listOf("Live TV", "Movies", "Series", "Radio", "Settings").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // The patterns accept any digits, so the checks hold whatever the current date and time
        // are.
        compose.onNode(hasTextMatching("\\d{2}/\\d{2}/\\d{4}")).assertExists()
        compose.onNode(hasTextMatching("\\d{2}:\\d{2}:\\d{2}")).assertExists()
    }

    @Test
    fun keysMoveTheSelectionWithinTheMenuAndEnterOpensIt() {
        val menu = compose.onNodeWithText("Live TV")
        // Enter's release lands on no tile of the screen it opens: Series shows its categories.
        menu.performKeyInput { repeat(2) { pressKey(Key.DirectionRight) }; pressKey(Key.Enter) }
        compose.onNodeWithText("Turkish").assertExists()
        compose.pressBack()

        // There are five items. Six moves right overshoot Settings, the fifth, yet Settings still
        // opens, so the selection stops at the last item instead of wrapping (wrapping would land
        // on Movies).
        menu.performKeyInput { repeat(6) { pressKey(Key.DirectionRight) }; pressKey(Key.Enter) }
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)

        // Six moves left from Settings stop at Live TV in the same way, and DirectionCenter opens
        // it just as Enter does.
        menu.performKeyInput { repeat(6) { pressKey(Key.DirectionLeft) }; pressKey(Key.DirectionCenter) }
        compose.waitForText(LIVE_TV_ERROR)
    }

    @Test
    fun aClickOpensEachItemsScreen() {
        // Only the radio list is served. Every other URL gets a 404 from TestServer.
        server.bodies["https://radio-list.example/radio.json"] = """[{"name": "Radio One", "logo": "", "url": "u"}]"""
        val screens = listOf(
            "Live TV" to hasText(LIVE_TV_ERROR),
            "Movies" to hasText("فشل تحميل الأفلام من الرابط"),
            "Series" to hasText("Arabic"),
            "Radio" to hasContentDescription("Radio One")
        )
        // Each screen is left with Back, so every round starts again from the home menu.
        for ((item, screen) in screens) {
            compose.openFromHome(item)
            compose.waitUntilAtLeastOneExists(screen, 10_000)
            compose.pressBack()
        }
        compose.openFromHome("Settings")
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(compose.activity).nextStartedActivity.action)
    }

    private companion object {
        const val LIVE_TV_ERROR = "❌ Channels failed to load. Check your internet connection."
    }
}
