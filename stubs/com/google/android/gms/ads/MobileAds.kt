// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
// registry here serves. Only the members that PlayerActivity calls; no ad is ever served.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    /** Nothing to set up: the listener is told at once. */
    fun initialize(context: Context, listener: () -> Unit) {
        // The real SDK passes an InitializationStatus to its listener; this one passes nothing.
        listener()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
