/*
 * Downloads a JSON document of movie groups and shows each group as a titled horizontal row of
 * poster cards, with a search field above the rows. The fetched text goes through
 * parseMovieGroupsJson into movieMap, and the search effect derives filteredMovieMap from it,
 * which is what the LazyColumn renders. Each card is a MovieItemView. Clicking a card stores its
 * logo in preferences under the category key, then navigates to the player route with its name and
 * URL encoded into the path. Only the first card of the first visible group may request focus when
 * the screen opens.
 */
package com.elvimex.tv.features.movies.ui

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.JsonParser
import com.elvimex.tv.core.network.fetchJsonFromUrl
import com.elvimex.tv.features.movies.data.model.MovieItem

@Composable
fun MovieScreen(
    jsonUrl: String,
    categoryKey: String,
    navController: NavController,
    requestInitialFocus: Boolean = false
) {
    // movieMap keeps the full parsed result so a search can always be undone, while
    // filteredMovieMap holds only what the rows render.
    var movieMap by remember { mutableStateOf<Map<String, List<MovieItem>>>(emptyMap()) }
    var filteredMovieMap by remember { mutableStateOf<Map<String, List<MovieItem>>>(emptyMap()) }
    // Starts true so the spinner shows until the fetch effect has finished, whether it succeeded
    // or failed.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val prefs: SharedPreferences = context.getSharedPreferences("movie_prefs", Context.MODE_PRIVATE)
    var searchText by remember { mutableStateOf("") }

    // Keyed on Unit, so the fetch runs once when the screen enters composition, and a later change
    // of jsonUrl does not restart it.
    LaunchedEffect(Unit) {
        val json = fetchJsonFromUrl(jsonUrl)
        // A null result from the fetch shows the download-failure message, and an exception from
        // the parser shows the parse-error message.
        if (json != null) {
            try {
                movieMap = parseMovieGroupsJson(json)
                // The search effect also re-runs because movieMap changed, but this assignment
                // makes the rows correct at once.
                filteredMovieMap = movieMap
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = "خطأ في تحليل بيانات الأفلام"
            }
        } else {
            errorMessage = "فشل تحميل الأفلام من الرابط"
        }
        // Cleared on every path, so the when block below moves on to the error or content branch.
        isLoading = false
    }

    // Keep only groups that still contain a movie whose name matches the search text
    LaunchedEffect(searchText, movieMap) {
        // A blank or whitespace-only query shows everything. Otherwise, for example, "man" keeps
        // "Batman" in its group and drops every group left with no match.
        filteredMovieMap = if (searchText.isBlank()) movieMap
        else movieMap.mapValues { (_, movies) ->
            movies.filter { it.name.contains(searchText, ignoreCase = true) }
        }.filter { it.value.isNotEmpty() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // The emptiness check reads the unfiltered movieMap, so a search with no hits keeps the
        // search field visible with no rows instead of showing the no-movies message.
        when {
            isLoading -> CircularProgressIndicator(color = Color.Red, modifier = Modifier.align(Alignment.Center))
            errorMessage != null -> Text(text = errorMessage ?: "خطأ غير معروف", color = Color.Red, modifier = Modifier.align(Alignment.Center))
            movieMap.isEmpty() -> Text(text = "لا توجد أفلام متاحة", color = Color.White, modifier = Modifier.align(Alignment.Center))
            else -> {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        placeholder = { Text("ابحث عن فيلم") },
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            cursorColor = Color.Red
                        )
                    )
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Each group adds two lazy items, a header and a row. Both map builders
                        // keep insertion order, so groupIndex 0 is the first JSON group still
                        // present after filtering.
                        filteredMovieMap.entries.forEachIndexed { groupIndex, (group, movies) ->
                            item {
                                Text(
                                    text = group,
                                    color = Color.White,
                                    fontSize = 20.sp,
                                    modifier = Modifier.padding(8.dp)
                                )
                            }
                            item {
                                LazyRow {
                                    // Only the first card takes the initial focus, so cards that
                                    // compose later as the rows scroll leave the user's focus be.
                                    itemsIndexed(movies) { index, movie ->
                                        val isFirst = groupIndex == 0 && index == 0
                                        MovieItemView(movie, categoryKey, navController, prefs, requestInitialFocus && isFirst)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MovieItemView(movie: MovieItem, categoryKey: String, navController: NavController, prefs: SharedPreferences, requestInitialFocus: Boolean = false) {
    // Each card remembers its own requester, and it is attached only when this card is asked to
    // take focus.
    val focusRequester = remember { FocusRequester() }
    var isFocused by remember { mutableStateOf(false) }

    // Runs once after the card first composes, by which time the focusRequester modifier below is
    // already attached.
    LaunchedEffect(Unit) {
        if (requestInitialFocus) {
            focusRequester.requestFocus()
        }
    }

    Column(
        modifier = Modifier
            .padding(8.dp)
            .width(140.dp)
            .focusRequester(if (requestInitialFocus) focusRequester else FocusRequester.Default)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable {
                // The parser turns a missing url into an empty string, which shows a toast here
                // instead of navigating.
                if (movie.url.isNotEmpty()) {
                    // Stored under "logo_" plus the category key, for example "logo_action". Each
                    // later click in the same category overwrites it.
                    prefs.edit().putString("logo_$categoryKey", movie.logo).apply()
                    val encodedUrl = Uri.encode(movie.url)
                    val encodedName = Uri.encode(movie.name)
                    navController.navigate("player/$encodedName/$encodedUrl")
                } else {
                    Toast.makeText(navController.context, "رابط الفيلم غير متاح", Toast.LENGTH_SHORT).show()
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = movie.logo,
            contentDescription = movie.name,
            modifier = Modifier
                .width(if (isFocused) 150.dp else 140.dp)
                .height(if (isFocused) 210.dp else 200.dp)
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = movie.name,
            color = if (isFocused) Color.Red.copy(alpha = 0.5f) else Color.White,
            fontSize = if (isFocused) 16.sp else 14.sp
        )
    }
}

/**
 * The top level must be an object whose values are arrays of objects. Otherwise the Gson
 * as-conversions throw, which MovieScreen catches and reports as a parse error. Absent keys become
 * empty strings, except title, which defaults to "Unclassified".
 */
fun parseMovieGroupsJson(json: String): Map<String, List<MovieItem>> {
    // LinkedHashMap keeps the groups in the order their keys appear in the JSON, which sets the
    // row order on screen.
    val map = LinkedHashMap<String, List<MovieItem>>()
    val jsonObj = JsonParser.parseString(json).asJsonObject
    jsonObj.entrySet().forEach { entry ->
        val group = entry.key
        val movieArray = entry.value.asJsonArray
        val list = movieArray.map {
            val obj = it.asJsonObject
            MovieItem(
                name = obj["name"]?.asString ?: "",
                id = obj["id"]?.asString ?: "",
                logo = obj["logo"]?.asString ?: "",
                title = obj["title"]?.asString ?: "Unclassified",
                quality = obj["quality"]?.asString ?: "",
                url = obj["url"]?.asString ?: "",
            )
        }
        // Each group key maps to its list, so an array with no elements still yields a group with
        // an empty row.
        map[group] = list
    }
    return map
}
