// Stand-in for the interstitial part of the Google Mobile Ads SDK
// (com.google.android.gms:play-services-ads), which no registry here serves. No ad can be had
// here, so every load fails with "no fill" and the caller goes on without an ad.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            // The callback runs before load returns, whereas the real SDK reports load results
            // later.
            loadCallback.onAdFailedToLoad(LoadAdError(3, "No fill: no ad to show"))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
