/*
 * Shows a live TV screen that loads a section-to-channels JSON catalog once, lists sections, a
 * chosen section's channels or search hits on the left, and plays the chosen stream in an
 * ExoPlayer view on the right. Page3Screen owns all the state as remembered MutableStates and
 * hands the raw state holders to ChannelSearchBar, ChannelListItem and the player listener, so
 * they can write back into it. parseRemoteJson turns the fetched text into a flat list of Channel
 * values tagged with their section, and the section list and displayed list are derived from it.
 * The back button unwinds fullscreen, search and section selection in that order before leaving
 * the screen.
 */
package com.elvimex.tv.features.live_tv

import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.runtime.rememberCoroutineScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.elvimex.tv.core.network.fetchJsonFromUrl
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * True when the device declares the leanback feature, which Android TV devices report.
 */
fun isTvDevice(context: Context): Boolean {
    return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}

@Composable
fun Page3Screen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val remoteUrl = "https://tv-data.example/channels.json"

    var allChannels by remember { mutableStateOf<List<Channel>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Keyed on the context, so the same player survives recompositions and is shared by the
    // listener, the list items and the PlayerView.
    val exoPlayer = remember(context) { ExoPlayer.Builder(context).build() }

    // Kept as state holders, not only delegated values, because the listener writes to them from
    // outside this composable.
    val isBufferingState = remember { mutableStateOf(false) }
    val isBuffering by isBufferingState
    val connectionErrorState = remember { mutableStateOf(false) }
    val connectionError by connectionErrorState

    // Keyed on Unit, so the listener is attached once each time the screen enters composition.
    DisposableEffect(Unit) {
        val listener = Page3ScreenListener(isBufferingState, connectionErrorState, scope, exoPlayer)
        exoPlayer.addListener(listener)
        // On dispose the listener is removed, so it does not keep updating this screen's state
        // after it leaves composition, and the player is released.
        ExoPlayerDisposable(exoPlayer, listener)
    }


    // Runs once. isLoading is cleared on both paths, so the spinner gives way to either the error
    // text or the list. A fetch that parses to nothing leaves an empty list with no error.
    LaunchedEffect (Unit) {
        val jsonString = fetchJsonFromUrl(remoteUrl)
        if (jsonString != null) {
            allChannels = parseRemoteJson(jsonString)
        } else {
            errorMessage = "❌ Channels failed to load. Check your internet connection."
        }
        isLoading = false
    }

    // distinct keeps first-seen order, so sections appear in the order their first channel had in
    // the JSON.
    val sections = remember(allChannels) {
        allChannels.map { it.section }.distinct()
    }

    // Each holder is passed to ChannelSearchBar or ChannelListItem, which change the selection,
    // playback URL, fullscreen flag and search text from inside the list.
    val selectedSectionState = remember { mutableStateOf<String?>(null) }
    var selectedSection by selectedSectionState
    val selectedChannelState = remember { mutableStateOf<Channel?>(null) }
    var selectedChannel by selectedChannelState
    val currentChannelUrlState = remember { mutableStateOf<String?>(null) }
    var currentChannelUrl by currentChannelUrlState
    val isFullScreenState = remember { mutableStateOf(false) }
    var isFullScreen by isFullScreenState
    val searchTextState = remember { mutableStateOf("") }
    var searchText by searchTextState
    // Whitespace-only text counts as no search.
    val isSearching = searchText.isNotBlank()


    val sectionsListState = rememberLazyListState()
    val channelsListState = rememberLazyListState()

    // Mixes Strings for sections and Channel values in one list. Search wins over a selected
    // section. For text "sp" with sections Sports and News and channels "Sport 1" and "Al News",
    // the result is ["Sports", Sport 1], with sections first. isSearching is read from the
    // enclosing scope but stays in step because searchText is a key.
    val displayedList: List<Any> = remember(allChannels, sections, searchText, selectedSection) {
        if (isSearching) {
            val sectionMatches = sections.filter {
                it.contains(searchText, true)
            }
            val channelMatches = allChannels.filter {
                it.name.contains(searchText, true)
            }
            sectionMatches + channelMatches
        } else if (selectedSection != null) {
            allChannels.filter { it.section == selectedSection }
        } else {
            sections
        }
    }

    // Each press undoes only one level: exit fullscreen, else clear the search, else drop the
    // section and channel selection, else stop playback and leave. Clearing the search keeps a
    // selected section, so its channel list comes back.
    BackHandler(onBack = {
    when {
        isFullScreen -> {
            isFullScreen = false
        }
        isSearching -> {
            searchText = ""
        }
        selectedSection != null -> {
            selectedChannel = null
            selectedSection = null
        }
        else -> {
                exoPlayer.stop()
                navController.popBackStack()
            }
        }
    })

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Loading is checked before the error, and the error text is only set in the same step
        // that ends loading.
        when {
            isLoading -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color.White)
                }
            }
            errorMessage != null -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(errorMessage!!, color = Color.Red, fontSize = 18.sp)
                }
            }
            else -> {
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Left Column for Sections/Channels/Search
                    if (!isFullScreen) {
                        // Hidden in fullscreen. The player box is then the only weighted child of
                        // the row and takes its full width.
                        Column(
                            modifier = Modifier
                                .weight(0.4f)
                                .fillMaxHeight()
                                .padding(8.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Sections and channels keep separate scroll positions, so going back
                            // from a section shows the section list where it was left.
                            val currentListState =
                                if (selectedSection == null) sectionsListState else channelsListState

                            LazyColumn(
                                state = currentListState,
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // The search bar is the first list item, so it scrolls away with
                                // the entries.
                                item {
                                    ChannelSearchBar(searchTextState)
                                }

                                // Each item gets the whole list and its index as well as itself,
                                // plus the shared state holders and the channel list's scroll
                                // state.
                                itemsIndexed(displayedList) { index, item ->
                                    ChannelListItem(
                                        item,
                                        index,
                                        displayedList,
                                        selectedSectionState,
                                        selectedChannelState,
                                        scope,
                                        exoPlayer,
                                        channelsListState,
                                        isFullScreenState,
                                        currentChannelUrlState
                                    )
                                }
                            }
                        }
                    }

                    // Right player box (60% width), full height of row
                    Box(
                        modifier = Modifier
                            .weight(0.6f)
                            .fillMaxHeight()
                            .background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        // The factory runs once. The view takes the shared player, hides its
                        // built-in controls and keeps the screen on while shown.
                        AndroidView(
                            factory = { ctx ->
                                PlayerView(ctx).apply {
                                    player = exoPlayer
                                    useController = false
                                    layoutParams = FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    keepScreenOn = true
                                }
                            },
                            modifier = Modifier.fillMaxSize()
                        )

                        // Both overlays are drawn over the video and are driven by the listener
                        // through the state holders.
                        if (isBuffering) {
                            CircularProgressIndicator(color = Color.White)
                        }

                        if (connectionError) {
                            Text(
                                text = "⚠️ انقطع الاتصال بالإنترنت",
                                color = Color.Red
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Expects a top-level object whose keys are section names and whose values are arrays of channel
 * objects. A channel without a name or url is skipped, other missing fields become empty, and all
 * values are trimmed. For example, {"News":[{"name":" A ","url":"u"}]} yields one Channel with
 * name "A", url "u", section "News" and an empty id, logo, title and quality.
 */
fun parseRemoteJson(jsonString: String): List<Channel> {
    val channelsList = mutableListOf<Channel>()
    try {
        val gson = Gson()
        val jsonObject: JsonObject = gson.fromJson(jsonString, JsonObject::class.java)

        for (entry in jsonObject.entrySet()) {
            val sectionName = entry.key
            val sectionChannels = entry.value.asJsonArray

            for (channelElem in sectionChannels) {
                val obj = channelElem.asJsonObject

                val name = obj.get("name")?.asString ?: continue
                val id = obj.get("id")?.asString ?: ""
                val logo = obj.get("logo")?.asString ?: ""
                val title = obj.get("title")?.asString ?: ""
                val quality = obj.get("quality")?.asString ?: ""
                val url = obj.get("url")?.asString ?: continue

                channelsList.add(Channel(
                    name = name.trim(),
                    id = id.trim(),
                    logo = logo.trim(),
                    title = title.trim(),
                    quality = quality.trim(),
                    url = url.trim(),
                    section = sectionName.trim()
                ))
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a section value that is not an array, stops parsing. Channels added
        // before it are still returned.
        e.printStackTrace()
    }
    return channelsList
}

fun getPlatformTrustOkHttpClient(): OkHttpClient {
    // Platform default trust store and hostname verification
    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory load the system's default trusted certificates.
    trustManagerFactory.init(null as KeyStore?)
    val trustManagers: Array<TrustManager> = trustManagerFactory.trustManagers

    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, trustManagers, SecureRandom())

    // OkHttp takes the X509TrustManager alongside the socket factory, and the first manager from
    // the default factory is used for it.
    return OkHttpClient.Builder()
        .sslSocketFactory(sslContext.socketFactory, trustManagers[0] as X509TrustManager)
        .build()
}
