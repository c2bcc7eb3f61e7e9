/*
 * Plays internet radio streams over a muted, looping video background on a screen built for
 * remote-control focus. RadioScreen loads a JSON channel list once and shows up to eight channel
 * logos in two rows of four around a central play/pause button. It keeps the player, the chosen
 * channel, the playing flag and control visibility in remembered state that the helpers below
 * change directly. Picking a channel goes through selectChannel, which frees the old player before
 * it builds and prepares a new one. Each interaction calls showControlsTemporarily, which restarts
 * a ten-second timer that hides the controls.
 */
package com.elvimex.tv.features.radio

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * RadioScreen owns every piece of playback state; child composables receive only plain values and
 * callbacks, and the helpers mutate the MutableState holders passed to them.
 */
@Composable
fun RadioScreen() {
    val context = LocalContext.current
    // Remembered so that one client is reused across recompositions instead of a new one being
    // built on each pass.
    val httpClient = remember { OkHttpClient() }
    val scope = rememberCoroutineScope()

    // Starts empty, so both rows render nothing until loading finishes; if loading fails it stays
    // empty.
    val channels = remember { mutableStateOf(emptyList<RadioChannel>()) }
    // Null means no player exists, either because nothing was chosen yet or because playback was
    // toggled off. Every path that replaces it releases the previous instance first.
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    // Set to true as soon as a player is built, before preparation finishes, so the button shows
    // Pause while the stream is still buffering.
    val isPlaying = remember { mutableStateOf(false) }
    // Kept after pausing so the center button can rebuild a player for the same channel; it is
    // null until the first channel is picked.
    val currentChannel = remember { mutableStateOf<RadioChannel?>(null) }
    // No hide timer runs at start, so the controls stay on screen until the first interaction
    // starts one.
    val controlsVisible = remember { mutableStateOf(true) }

    val playFocus = remember { FocusRequester() }
    val firstChannelFocus = remember { FocusRequester() }
    // Holds the pending hide timer so that the next interaction can cancel it before starting a
    // fresh one.
    val hideControlsJob = remember { mutableStateOf<Job?>(null) }

    // Load channels
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the list is fetched once when the screen enters composition, not on
        // every recomposition.
        val loaded =
            loadChannelsFromUrl(httpClient, "https://radio-list.example/radio.json")
        channels.value = loaded
    }

    // Release player on exit
    DisposableEffect(Unit) {
        onDispose {
            // Frees the radio player's native resources when the screen leaves composition; the
            // background video player has its own disposal.
            mediaPlayer.value?.release()
            mediaPlayer.value = null
        }
    }

    // Hidden controls are removed from composition rather than made transparent, so this clickable
    // background is what brings them back.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusable()
            .clickable {
                showControlsTemporarily(scope, controlsVisible, hideControlsJob)
            }
    ) {
        VideoBackground()

        if (controlsVisible.value) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top 4 channels
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Shows the first four channels, fewer if the list is shorter; only the first
                    // item receives the remembered firstChannelFocus requester.
                    channels.value.take(4).forEachIndexed { index, ch ->
                        RadioItem(
                            channel = ch,
                            isSelected = currentChannel.value?.url == ch.url,
                            modifier = Modifier
                                .focusRequester(if (index == 0) firstChannelFocus else FocusRequester())
                                .focusable(),
                            onClick = {
                                scope.launch {
                                    selectChannel(
                                        ch,
                                        mediaPlayer,
                                        currentChannel,
                                        isPlaying,
                                        scope,
                                        controlsVisible,
                                        hideControlsJob
                                    )
                                }
                            }
                        )
                    }
                }

                // Center play/pause
                CenterPlayControl(
                    isPlaying = isPlaying.value,
                    modifier = Modifier
                        .focusRequester(playFocus)
                        .focusable(),
                    onToggle = {
                        if (isPlaying.value) {
                            // Pausing releases the player entirely rather than pausing it.
                            // Playback resumes by building a fresh player, so the stream restarts
                            // from the live point. Stop is valid only once it plays; release
                            // also ends a stream that is still preparing.
                            mediaPlayer.value?.takeIf { it.isPlaying }?.stop()
                            mediaPlayer.value?.release()
                            mediaPlayer.value = null
                            isPlaying.value = false
                        } else {
                            // With no channel chosen yet, pressing play builds nothing and only
                            // re-shows the controls.
                            currentChannel.value?.let {
                                mediaPlayer.value = MediaPlayer().apply {
                                    setAudioAttributes(
                                        AudioAttributes.Builder()
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .build()
                                    )
                                    setDataSource(it.url)
                                    prepareAsync()
                                    setOnPreparedListener { start() }
                                }
                                isPlaying.value = true
                            }
                        }
                        showControlsTemporarily(scope, controlsVisible, hideControlsJob)
                    }
                )

                // Bottom 4 channels
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Shows channels five to eight. With 10 channels, drop(4) leaves 6, take(4)
                    // shows the ones at indices 4 to 7, and the last two never appear.
                    channels.value.drop(4).take(4).forEach { ch ->
                        RadioItem(
                            channel = ch,
                            isSelected = currentChannel.value?.url == ch.url,
                            modifier = Modifier.focusable(),
                            onClick = {
                                scope.launch {
                                    selectChannel(
                                        ch,
                                        mediaPlayer,
                                        currentChannel,
                                        isPlaying,
                                        scope,
                                        controlsVisible,
                                        hideControlsJob
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }

        // Auto-focus play on first load
        LaunchedEffect(Unit) {
            // Runs once when the Box first composes, so remote-control navigation starts at the
            // center button.
            playFocus.requestFocus()
        }
    }
}

/**
 * Works as a debounce: the old timer is cancelled before a new one starts. Interacting at 0 s and
 * again at 7 s keeps the controls up until 17 s.
 */
internal fun showControlsTemporarily(
    scope: CoroutineScope,
    controlsVisible: MutableState<Boolean>,
    hideControlsJob: MutableState<Job?>
) {
    controlsVisible.value = true
    hideControlsJob.value?.cancel()
    hideControlsJob.value = scope.launch {
        // Delay is in milliseconds, so the controls hide ten seconds after the last interaction.
        delay(10000)
        controlsVisible.value = false
    }
}

/**
 * Knows nothing about the player; it only draws isPlaying and its own focus state and reports
 * presses through onToggle.
 */
@Composable
fun CenterPlayControl(
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit
) {
    val isFocused = remember { mutableStateOf(false) }
    // Animates between normal size and 120 percent as focus comes and goes; graphicsLayer scales
    // the drawing without changing the layout size.
    val scale by animateFloatAsState(if (isFocused.value) 1.2f else 1f)

    Box(
        modifier = modifier
            .onFocusChanged { isFocused.value = it.isFocused }
            .graphicsLayer(scaleX = scale, scaleY = scale)
            .size(100.dp)
            .clip(CircleShape)
            .background(if (isFocused.value) Color(0xFF009944) else Color(0xFF111213))
            .clickable { onToggle() },
        contentAlignment = Alignment.Center
    ) {
        // Draw outer ring, yellow when focused
        Canvas(modifier = Modifier.matchParentSize()) {
            val stroke = 6.dp.toPx()
            // The radius is inset by the full stroke width, and the stroke is centered on that
            // path. With a 100 dp box and a 6 dp stroke, the radius is 44 dp and the ring spans 41
            // to 47 dp, inside the circular clip.
            val radius = (size.minDimension / 2) - stroke
            val ringColor = if (isFocused.value) Color.Yellow else Color(0xFF00CC66)
            drawCircle(ringColor, radius = radius, style = Stroke(width = stroke))
        }

        Box(
            modifier = Modifier
                .size(70.dp)
                .clip(CircleShape)
                .background(Color(0xFF00CC66)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = Color.White
            )
        }
    }
}

@Composable
fun RadioItem(
    channel: RadioChannel,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val isFocused = remember { mutableStateOf(false) }
    // Same focus scaling as the center button, so focused logos grow to 120 percent.
    val scale by animateFloatAsState(if (isFocused.value) 1.2f else 1f)

    Box(
        modifier = modifier
            .onFocusChanged { isFocused.value = it.isFocused }
            .graphicsLayer(scaleX = scale, scaleY = scale)
            .padding(6.dp)
            .size(70.dp)
            .clip(CircleShape)
            .border(
                3.dp,
                when {
                    // Order matters: a focused item shows yellow even when it is also the selected
                    // channel.
                    isFocused.value -> Color.Yellow // Focus highest
                    isSelected -> Color.Red          // Selected second
                    else -> Color.White              // Default
                },
                CircleShape
            )
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = channel.logo,
            contentDescription = channel.name,
            modifier = Modifier.size(60.dp),
            contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun VideoBackground() {
    val context = LocalContext.current
    // Points at the raw resource named animation inside this app's own package.
    val uri = Uri.parse("android.resource://${context.packageName}/raw/animation")

    // Remembered so one ExoPlayer lives across recompositions. It is muted and repeats forever,
    // and prepare with playWhenReady starts it as soon as the media is loaded.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            playWhenReady = true
            volume = 0f
            repeatMode = Player.REPEAT_MODE_ALL
            prepare()
        }
    }

    // The factory runs once and attaches the remembered player; useController false hides the
    // built-in playback controls.
    AndroidView(
        factory = { ctx -> PlayerView(ctx).apply { player = exoPlayer; useController = false } },
        modifier = Modifier.fillMaxSize()
    )

    // Releases the video player when the background leaves composition.
    DisposableEffect(Unit) { onDispose { exoPlayer.release() } }
}

// Load channels
suspend fun loadChannelsFromUrl(
    client: OkHttpClient,
    url: String
): List<RadioChannel> = withContext(Dispatchers.IO) {
    // Any failure, whether network, malformed JSON or a missing field, is caught and turned into
    // an empty list, so the screen shows no channels instead of crashing.
    try {
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()
        // A missing body becomes an empty string. Gson parses that to null, so the map below
        // throws and the catch returns an empty list.
        val jsonString = response.body?.string() ?: ""
        val jsonArray = Gson().fromJson(jsonString, JsonArray::class.java)
        // Expects a top-level array of objects, each holding string fields name, logo and url; one
        // bad element fails the whole list.
        jsonArray.map { element ->
            val obj = element.asJsonObject
            RadioChannel(
                obj["name"].asString,
                obj["logo"].asString,
                obj["url"].asString
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }
}

// ---------------- Helper ----------------
private fun selectChannel(
    channel: RadioChannel,
    mediaPlayer: MutableState<MediaPlayer?>,
    currentChannel: MutableState<RadioChannel?>,
    isPlaying: MutableState<Boolean>,
    scope: CoroutineScope,
    controlsVisible: MutableState<Boolean>,
    hideControlsJob: MutableState<Job?>
) {
    // The old player is stopped and released before a new one is built. This means only one stream
    // plays at a time and its native resources are freed. Stop is valid only once it plays; release
    // also ends a stream that is still preparing or has failed.
    mediaPlayer.value?.takeIf { it.isPlaying }?.stop()
    // Releasing also ends a player that is still preparing, so a quick second pick cannot leave
    // two streams running.
    mediaPlayer.value?.release()
    mediaPlayer.value = null
    // The new player is tagged as media music playback; it starts from the prepared callback once
    // async preparation finishes, not at once.
    mediaPlayer.value = MediaPlayer().apply {
        setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        setDataSource(channel.url)
        prepareAsync()
        setOnPreparedListener { start() }
    }
    // Updated only after the new player exists; this moves the red selection border and sets the
    // channel the center button resumes.
    currentChannel.value = channel
    isPlaying.value = true
    // Choosing a channel counts as an interaction, so the controls stay visible for another ten
    // seconds.
    showControlsTemporarily(scope, controlsVisible, hideControlsJob)
}
