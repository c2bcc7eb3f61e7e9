/*
 * Draws a TV home menu: a title, a row of five labels with an animated, tinted glider behind the
 * selected one, and a date and time row refreshed every second. CreativeHomeScreen owns
 * selectedIndex. D-pad left and right key-downs move it, and the release of a confirm key opens
 * the screen for the selected label through one of five navigation callbacks. GlassNavigationBar
 * keeps no state of its own: it turns selectedIndex into a glider offset and a colour, and reports
 * label clicks back through onOptionSelected. getTime and getDate format the current moment for
 * the bottom row.
 */
package com.elvimex.tv.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun CreativeHomeScreen(
    onNavigateToLiveTv: () -> Unit,
    onNavigateToMovies: () -> Unit,
    onNavigateToSeries: () -> Unit,
    onNavigateToRadio: () -> Unit,
    onNavigateToSettings: () -> Unit
) {
    // The label text is also the dispatch key in both when blocks below, and the list order picks
    // the glider colour by index. Renaming a label without changing its matching branch makes
    // selecting it do nothing.
    val menuOptions = listOf("Live TV", "Movies", "Series", "Radio", "Settings")
    // Remembered, so the selection survives recomposition; it starts on the first label.
    var selectedIndex by remember { mutableStateOf(0) }

    // Handle Time/Date
    var currentTime by remember { mutableStateOf(getTime()) }
    var currentDate by remember { mutableStateOf(getDate()) }

    // Keyed on Unit, so the loop starts once when the screen enters composition and is cancelled
    // when it leaves. The delay is the suspension point where that cancellation takes effect.
    LaunchedEffect(Unit) {
        while (true) {
            currentTime = getTime()
            currentDate = getDate()
            // The one-second step matches the seconds shown by getTime. The date is re-read on the
            // same tick, so it changes within a second of midnight.
            delay(1000)
        }
    }

    // --- CENTER: NAV BAR ---
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(24.dp)
            .onPreviewKeyEvent { event ->
                // Only handle "Key Down" events
                if (event.type == KeyEventType.KeyDown) {
                    when (event.key) {
                        Key.DirectionRight -> {
                            // Clamped rather than wrapped: at index 4, Right leaves it at 4.
                            // Returning true consumes the key so focus does not also move.
                            selectedIndex = minOf(selectedIndex + 1, menuOptions.lastIndex)
                            true
                        }
                        Key.DirectionLeft -> {
                            // Clamped at 0, so Left on the first label does nothing but still
                            // consumes the key.
                            selectedIndex = maxOf(selectedIndex - 1, 0)
                            true
                        }
                        Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                            // The press is consumed and opens nothing: the selected item opens on
                            // the release, so the release does not land on the screen it opens.
                            true
                        }
                        else -> false
                    }
                } else if (event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.DirectionCenter) {
                    // Uses the index as it stands at release, so any Left or Right presses made
                    // while the confirm key was held count toward which screen opens.
                    when (menuOptions[selectedIndex]) {
                        "Live TV" -> onNavigateToLiveTv()
                        "Movies" -> onNavigateToMovies()
                        "Series" -> onNavigateToSeries()
                        "Radio" -> onNavigateToRadio()
                        "Settings" -> onNavigateToSettings()
                    }
                    // Returning true consumes the release, so the focused label's clickable does
                    // not also open its own item on top of the selected one.
                    true
                } else {
                    // Other key-ups pass through unhandled.
                    false
                }
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "INTREPID TV",
            color = Color.White,
            fontSize = 48.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(60.dp))

        // A click both moves the glider (by setting selectedIndex) and navigates at once, so the
        // highlight may only start to slide before the next screen appears.
        GlassNavigationBar(
            options = menuOptions,
            selectedIndex = selectedIndex,
            onOptionSelected = { index ->
                selectedIndex = index
                // Allow clicking with mouse too
                when (menuOptions[index]) {
                    "Live TV" -> onNavigateToLiveTv()
                    "Movies" -> onNavigateToMovies()
                    "Series" -> onNavigateToSeries()
                    "Radio" -> onNavigateToRadio()
                    "Settings" -> onNavigateToSettings()
                }
            }
        )
        
        Spacer(modifier = Modifier.height(100.dp))

        // --- BOTTOM: Date & Time ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(text = currentDate, color = Color.White, fontSize = 20.sp)
            Text(text = currentTime, color = Color.White, fontSize = 20.sp)
        }
    }
}

@Composable
fun GlassNavigationBar(
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (Int) -> Unit
) {
    val itemFixedWidth = 120.dp
    val glassHeight = 60.dp

    // The target is the slot width times the index, for example index 3 gives 360.dp. Changes
    // animate over 500 ms, so the glider slides from its previous slot instead of jumping.
    val glidingOffset by animateDpAsState(
        targetValue = itemFixedWidth * selectedIndex,
        animationSpec = tween(durationMillis = 500)
    )

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Color(0x20FFFFFF))
            .padding(4.dp)
    ) {
        // The width is exactly one 120.dp slot per option: five options give 600.dp. SpaceEvenly
        // therefore leaves no gaps, and each label lines up with the glider offset for its index.
        Box(
            modifier = Modifier
                .height(glassHeight)
                .width(itemFixedWidth * options.size)
        ) {
            // Colors
            val brush = when (selectedIndex) {
                // Indices 0 to 3 get their own gradient. Every other index, including 4
                // (Settings), uses the grey branch.
                0 -> Brush.linearGradient(colors = listOf(Color(0x88FF0000), Color(0xFFFF4444)))
                1 -> Brush.linearGradient(colors = listOf(Color(0x88FFD700), Color(0xFFFFCC00)))
                2 -> Brush.linearGradient(colors = listOf(Color(0x88D0E7FF), Color(0xFFA0D8FF)))
                3 -> Brush.linearGradient(colors = listOf(Color(0x8844FF44), Color(0xFF00CC66)))
                else -> Brush.linearGradient(colors = listOf(Color(0x88CCCCCC), Color(0xFFE0E0E0)))
            }

            // Glider
            Box(
                modifier = Modifier
                    .offset(x = glidingOffset)
                    .width(itemFixedWidth)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(16.dp))
                    .background(brush)
                    .blur(12.dp)
            )
            // Labels
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each label gets a fixed slot width and its own clickable. The click passes the
                // label's position in options, not its text.
                options.forEachIndexed { index, item ->
                    Text(
                        text = item,
                        modifier = Modifier
                            .width(itemFixedWidth)
                            .clickable { onOptionSelected(index) } // Click support
                            .padding(vertical = 8.dp),
                        color = if (selectedIndex == index) Color.White else Color(0xFFE5E5E5),
                        fontSize = 22.sp
                    )
                }
            }
        }
    }
}

// Helpers
fun getTime(): String {
    // HH gives a 24-hour clock. A new formatter is built on each call, and the default locale can
    // change which digits are shown.
    val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    return sdf.format(Date())
}

fun getDate(): String {
    // The pattern fixes day, month, year order whatever the locale; only the digit characters can
    // vary with it.
    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    return sdf.format(Date())
}
