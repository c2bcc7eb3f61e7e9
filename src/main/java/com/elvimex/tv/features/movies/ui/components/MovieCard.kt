/*
 * Draws a fixed 160 by 220 dp movie tile with the poster image loaded asynchronously from the logo
 * URL. The image is cropped to fill the tile and labelled with the movie name for accessibility.
 * The caller decides focus through isFocused; the card only tints itself grey when that flag is
 * true and does not track focus on its own.
 */
package com.elvimex.tv.features.movies.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.elvimex.tv.features.movies.data.model.MovieItem

@Composable
fun MovieCard(
    movie: MovieItem,
    isFocused: Boolean
) {
    Surface(
        modifier = Modifier
            .width(160.dp)
            .height(220.dp)
            .background(
                if (isFocused) Color.Gray.copy(alpha = 0.3f) else Color.Transparent
            ),
        shape = RoundedCornerShape(8.dp),
        // Transparent, so the focus background above shows through
        color = Color.Transparent
    ) {
        // BottomStart alignment only affects children smaller than the box; the poster fills it,
        // so it has no visible effect here.
        Box(
            contentAlignment = Alignment.BottomStart
        ) {
            // Movie Poster
            Image(
                painter = rememberAsyncImagePainter(movie.logo),
                contentDescription = movie.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
