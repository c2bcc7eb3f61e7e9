/*
 * Downloads a URL's body as text for the data loaders and turns every failure into null, so
 * callers need only a null check.
 */
package com.elvimex.tv.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The call blocks, so it runs on the IO dispatcher.
 */
suspend fun fetchJsonFromUrl(url: String): String? = withContext(Dispatchers.IO) {
    try {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        val response = client.newCall(request).execute()

        // Returns null on a non-2xx status or a missing body. Network exceptions also become null.
        if (response.isSuccessful) response.body?.string() else null
    } catch (e: Exception) {
        null
    }
}
