/*
 * Shows a grid of series language categories for a remote-driven screen and navigates to a
 * per-category route when one is selected. SeriesCategoriesScreen builds a fixed list of
 * categories, looks up each one's saved logo URL in the "series_prefs" shared preferences, and
 * lays the items out three per row. SeriesCategoryItem draws one circular logo with its title, and
 * on focus it enlarges the circle and restyles the text. Only the first item of the first row
 * requests focus when it enters composition, so focus starts on "Arabic".
 */
package com.elvimex.tv.features.series.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.elvimex.tv.R
import java.util.Locale

@Composable
fun SeriesCategoriesScreen(navController: NavController) {
    val context = LocalContext.current
    // Values are read with plain getString calls rather than observed as state, so a logo saved
    // while the screen is shown appears only after a later recomposition.
    val prefs = context.getSharedPreferences("series_prefs", Context.MODE_PRIVATE)
    // Each pair holds a display title and a JSON file name. The title, lowercased with
    // Locale.ROOT, becomes the key for both the preference lookup and the route. For example,
    // "French" gives the preference key "logo_french" and the route
    // "series/series-fr.json/french".
    val categories = listOf(
        "Arabic" to "series-ar.json",
        "French" to "series-fr.json",
        "English" to "series-en.json",
        "Spanish" to "series-es.json",
        "Turkish" to "series-tr.json"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // chunked(3) splits the five entries into a row of three and a row of two. rowIndex
            // and index together pick out the single item that takes initial focus.
            categories.chunked(3).forEachIndexed { rowIndex, row ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // A category with no saved logo passes an empty string, which
                    // SeriesCategoryItem treats as having no image.
                    row.forEachIndexed { index, (title, file) ->
                        val key = title.lowercase(Locale.ROOT)
                        // Logo URL cached per category under "logo_<key>"
                        SeriesCategoryItem(
                            title = title,
                            imageUrl = prefs.getString("logo_$key", null) ?: "",
                            onClick = {
                                navController.navigate("series/$file/$key")
                            },
                            requestInitialFocus = rowIndex == 0 && index == 0
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SeriesCategoryItem(
    title: String,
    imageUrl: String,
    onClick: () -> Unit,
    requestInitialFocus: Boolean = false
) {
    // Set only by onFocusChanged. It drives the circle size, the text colour and the font size.
    var isFocused by remember { mutableStateOf(false) }
    // Remembered so that the requestFocus call in the effect targets the same requester that the
    // modifier chain holds.
    val focusRequester = remember { FocusRequester() }

    // Request focus for the first item on composition
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once each time the item enters composition.
        // Changing requestInitialFocus afterwards does not request focus again.
        if (requestInitialFocus) {
            focusRequester.requestFocus()
        }
    }

    // focusRequester and onFocusChanged must come before clickable so they bind to its focus
    // target, the one that gets the select key.
    Column(
        modifier = Modifier
            .padding(8.dp)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The circle grows from 100 dp to 110 dp while focused. The clip and the dark gray
        // background form the circle behind the image.
        Box(
            modifier = Modifier
                .size(if (isFocused) 110.dp else 100.dp)
                .clip(CircleShape)
                .background(Color.DarkGray),
            contentAlignment = Alignment.Center
        ) {
            // The empty string from a missing preference entry selects the bundled drawable in the
            // else branch below.
            if (imageUrl.isNotEmpty()) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            else {
                AsyncImage(
                    model = R.drawable.ic_default_movie,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )  // Placeholder image
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // When focused, the title uses red at about half alpha, since the colour is given as ARGB,
        // and its size rises from 14 sp to 18 sp.
        Text(
            text = title,
            color = if (isFocused) Color(0x80FF0000) else Color.White,
            fontSize = if (isFocused) 18.sp else 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
