package com.elvimex.tv

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

fun hasTextMatching(pattern: String) = SemanticsMatcher("text matches $pattern") { node ->
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).matches(it.text) }
}

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val server = TestServer()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTitleMenuDateAndTime() {
        compose.onNodeWithText("INTREPID TV").assertExists()
        listOf("Live TV", "Movies", "Series", "Radio", "Settings").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNode(hasTextMatching("\\d{2}/\\d{2}/\\d{4}")).assertExists()
        compose.onNode(hasTextMatching("\\d{2}:\\d{2}:\\d{2}")).assertExists()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun keysMoveTheSelectionWithinTheMenuAndEnterOpensIt() {
        val menu = compose.onNodeWithText("Live TV")
        menu.performKeyInput { repeat(6) { pressKey(Key.DirectionRight) }; pressKey(Key.Enter) }
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Settings.ACTION_SETTINGS, intent.action)
    }
}
