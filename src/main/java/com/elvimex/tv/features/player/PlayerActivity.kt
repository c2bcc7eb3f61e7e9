package com.elvimex.tv.features.player

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.elvimex.tv.R

/**
 * Plays the VIDEO_URL extra, first showing an interstitial ad when one loads; otherwise it plays
 * right away.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Assigned only in playVideo, so other code must check isInitialized before using it.
     */
    private lateinit var player: ExoPlayer
    private lateinit var playerView: PlayerView
    private var interstitialAd: InterstitialAd? = null

    /** True from onStart to onStop: the player only exists while the activity is visible. */
    private var isStarted = false

    /** Set once playback is due, so that onStart plays again after onStop released the player. */
    private var isVideoDue = false

    /** Where onStop left playback; the media's default position before that. */
    private var resumePositionMs = C.TIME_UNSET

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)

        MobileAds.initialize(this) {}

        playerView = findViewById(R.id.player_view)

        // Playback starts from the ad callbacks, not here, so nothing plays until the ad load
        // succeeds or fails.
        loadInterstitialAd()
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
        if (isVideoDue) {
            playVideo()
        }
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    showAdBeforeVideo()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                    // In case the ad fails to load, play the video immediately
                    playVideo()
                }
            }
        )
    }

    private fun showAdBeforeVideo() {
        // The callback is set before show so that either dismissal or a show failure leads to
        // playVideo.
        interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                playVideo()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // In case the ad fails to show, play the video immediately
                playVideo()
            }
        }
        if (interstitialAd != null) {
            interstitialAd?.show(this)
        } else {
            playVideo()
        }
    }

    private fun playVideo() {
        isVideoDue = true
        // An ad that loads or closes while the activity is stopped leaves playback to onStart.
        if (!isStarted) return
        player = ExoPlayer.Builder(this).build()
        playerView.player = player

        val videoUrl = intent.getStringExtra("VIDEO_URL")
        // A null or an empty extra both use the sample URL below.
        val mediaItem = if (!videoUrl.isNullOrEmpty()) {
            MediaItem.fromUri(Uri.parse(videoUrl))
        } else {
            // Fallback to a sample URL if none is provided
            MediaItem.fromUri(Uri.parse("https://storage.googleapis.com/exoplayer-test-media-0/play.mp3"))
        }
        player.setMediaItem(mediaItem, resumePositionMs)
        player.prepare()
        player.playWhenReady = true
    }

    override fun onUserLeaveHint() {
        // Picture-in-picture needs API 26 (O) or later and is skipped on TV devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPhoneDevice()) {
            val params = PictureInPictureParams.Builder().build()
            enterPictureInPictureMode(params)
        }
        super.onUserLeaveHint()
    }

    private fun isPhoneDevice(): Boolean {
        // Treat the device as a phone if it is not a TV
        return !packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
        // The player only exists once playback has started; onStart builds it again
        if (::player.isInitialized) {
            resumePositionMs = player.currentPosition
            player.release()
        }
    }
}
