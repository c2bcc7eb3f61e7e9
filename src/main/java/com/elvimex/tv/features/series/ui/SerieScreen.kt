/*
 * Fetches a JSON document of series once, parses it into an ordered map from series name to its
 * episodes, and shows it as a searchable list built for TV focus navigation. SeriesScreen owns the
 * loaded map and a filtered copy derived from the search text, and each series becomes a title
 * item followed by an EpisodeRow item. EpisodeItemView is the focusable card for one episode:
 * clicking it stores the episode logo in shared preferences under a per-category key, then
 * navigates to the player route with the name and URL encoded. parseSeriesJson throws on
 * unexpected shapes, and the screen turns that into an error message.
 */
package com.elvimex.tv.features.series.ui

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

@Composable
fun SeriesScreen(
    jsonUrl: String,
    categoryKey: String,
    navController: NavController,
    requestInitialFocus: Boolean = false
) {
    // seriesMap holds the parsed data and stays empty on any failure; filteredSeriesMap is the
    // only one the list renders.
    var seriesMap by remember { mutableStateOf<Map<String, List<EpisodeItem>>>(emptyMap()) }
    var filteredSeriesMap by remember { mutableStateOf<Map<String, List<EpisodeItem>>>(emptyMap()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val context = LocalContext.current
    // The same preferences file is handed down to every episode card, whose click writes the
    // chosen logo into it.
    val prefs = context.getSharedPreferences("series_prefs", Context.MODE_PRIVATE)

    var searchText by remember { mutableStateOf("") }

    // جلب البيانات من jsonUrl
    LaunchedEffect(Unit) {
        val json = fetchJsonFromUrl(jsonUrl)
        if (json != null) {
            try {
                // Parsing failures from the Gson accessors are caught below, which leaves
                // seriesMap empty and sets the message instead.
                seriesMap = parseSeriesJson(json)
                // Shows the full list right away; the filter effect also reruns because seriesMap
                // is one of its keys.
                filteredSeriesMap = seriesMap
            } catch (e: Exception) {
                e.printStackTrace()
                errorMessage = "خطأ في تحليل بيانات المسلسلات"
            }
        } else {
            errorMessage = "فشل تحميل المسلسلات"
        }
        // Cleared on every path, so the when below moves on to the error, empty or list branch.
        isLoading = false
    }

    // فلترة البحث
    LaunchedEffect(searchText, seriesMap) {
        // Reruns when the query or the loaded data changes. A blank query shows everything.
        // Otherwise a series whose name matches keeps all its episodes, other series keep the
        // episodes whose names match, and series left with no episodes are dropped.
        filteredSeriesMap = if (searchText.isBlank()) {
            seriesMap
        } else {
            seriesMap.mapValues { entry ->
                if (entry.key.contains(searchText, ignoreCase = true)) entry.value
                else entry.value.filter { it.name.contains(searchText, ignoreCase = true) }
            }.filterValues { it.isNotEmpty() }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Order matters here: loading wins over everything, and an error wins over the empty
        // check, since a failed load also leaves seriesMap empty.
        when {
            isLoading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color.Red
            )

            errorMessage != null -> Text(
                text = errorMessage ?: "خطأ غير معروف",
                color = Color.Red,
                modifier = Modifier.align(Alignment.Center)
            )

            // Reads seriesMap, so a search with no hits keeps the search field above an empty list.
            seriesMap.isEmpty() -> Text(
                text = "لا توجد مسلسلات متاحة",
                color = Color.White,
                modifier = Modifier.align(Alignment.Center)
            )

            else -> Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // شريط البحث
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    placeholder = {
                        TranslatedText(
                            "بحث عن مسلسل أو حلقة...",
                            fontSize = 18.sp
                        )
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = Color.Red
                    )
                )

                LazyColumn ( modifier = Modifier.fillMaxSize() ) {
                    // Each series adds two lazy items, its title and then its episode row, so
                    // three series give six items. Only the first series' row gets the
                    // initial-focus request.
                    filteredSeriesMap.entries.forEachIndexed { seriesIndex, (seriesName, episodes) ->
                        item {
                            SeriesTitle(seriesName)
                        }
                        item {
                            EpisodeRow(
                                episodes = episodes,
                                categoryKey = categoryKey,
                                navController = navController,
                                prefs = prefs,
                                requestInitialFocus = requestInitialFocus && seriesIndex == 0
                            )
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun EpisodeItemView(
    episode: EpisodeItem,
    categoryKey: String,
    navController: NavController,
    prefs: SharedPreferences,
    requestInitialFocus: Boolean = false,
) {
    // Focus state drives the enlarged image and the recoloured caption below.
    var isFocused by remember{ mutableStateOf(false) }
    val focusRequester = remember{ FocusRequester() }

    // Runs once on entering composition; when the flag is false, the card waits for the user to
    // move focus onto it.
    LaunchedEffect(Unit) {
        if (requestInitialFocus) focusRequester.requestFocus()
    }
    Column(
        modifier = Modifier
            .padding(8.dp)
            .width(140.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {isFocused = it.isFocused}
            .focusable()
            .clickable {
                // An episode whose url was missing in the JSON has an empty string here, so it
                // shows a toast instead of navigating.
                if (episode.url.isNotEmpty()) {
                    // apply writes asynchronously; for categoryKey "drama" the key is
                    // "logo_drama", and each click overwrites the previous logo.
                    prefs.edit().putString("logo_$categoryKey", episode.logo).apply()
                    val encodedUrl = Uri.encode(episode.url)
                    val encodedName = Uri.encode(episode.name)
                    navController.navigate("player/$encodedName/$encodedUrl")
                } else {
                    Toast.makeText(navController.context, "رابط الحلقة غير متاح", Toast.LENGTH_SHORT).show()
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = episode.logo,
            contentDescription = episode.name,
            modifier = Modifier
                .width(if (isFocused) 150.dp else 140.dp)
                .height(if (isFocused) 210.dp else 200.dp)
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = episode.name,
            color = if (isFocused) Color.Red.copy(alpha = 0.5f) else Color.White,
            fontSize = if (isFocused) 16.sp else 14.sp
        )
    }
}

// دالة لتحليل JSON إلى Map<String, List<EpisodeItem>>
fun parseSeriesJson(json: String): Map<String, List<EpisodeItem>> {
    val map = mutableMapOf<String, List<EpisodeItem>>()
    // Throws if the document's top level is not an object; SeriesScreen catches it.
    val jsonObj = JsonParser.parseString(json).asJsonObject

    // Gson's JsonObject and mutableMapOf both keep insertion order, so series appear in the same
    // order as in the JSON.
    for ((key, value) in jsonObj.entrySet()) {
        // Each value must be an array of objects; one bad entry throws and discards the whole
        // result, not just that series.
        val episodesArray = value.asJsonArray
        val episodes = episodesArray.map {
            val obj = it.asJsonObject
            EpisodeItem(
                name = obj.get("name")?.asString ?: "",
                id = obj.get("id")?.asString ?: "",
                logo = obj.get("logo")?.asString ?: "",
                title = obj.get("title")?.asString ?: "",
                quality = obj.get("quality")?.asString ?: "",
                url = obj.get("url")?.asString ?: ""
            )
        }
        map[key] = episodes
    }
    return map
}
