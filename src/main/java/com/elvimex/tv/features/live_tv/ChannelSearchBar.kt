/*
 * Draws the live TV search field as one bordered row: a transparent text field followed by a red
 * search icon. Every edit is written into the caller's searchText, and the field shows whatever
 * that state holds. Because the bar keeps no state of its own, a caller that clears or sets
 * searchText from outside redraws the field with the new text.
 */
package com.elvimex.tv.features.live_tv

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Every keystroke goes straight into searchText. The caller owns that state and does any filtering
 * with it.
 */
@Composable
fun ChannelSearchBar(
    searchText: MutableState<String>
) {
    // The border sits between the two paddings: 8 dp of space outside it, and 8 dp horizontal and
    // 4 dp vertical inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .background(Color.Transparent)
            .border(1.dp, Color.DarkGray)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both focus states get a transparent container, so the field paints no fill of its own
        // inside the border. Only the text, container and cursor colours are set; all other
        // colours keep their Material defaults.
        TextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            modifier = Modifier.weight(1f), // Take up remaining space
            placeholder = {

            },
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                cursorColor = Color.Red
            )
        )
        // Comes after the weighted field, so it always keeps its 28 dp at the end of the row,
        // whatever the text length.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "بحث",
            modifier = Modifier.size(28.dp),
            tint = Color.Red
        )
    }
}
