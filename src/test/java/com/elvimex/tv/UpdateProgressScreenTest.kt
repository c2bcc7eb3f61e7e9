/*
 * Checks UpdateProgressScreen against Robolectric's record of the DownloadManager. The test shows
 * the screen in place of the app's content and takes the request the screen enqueued. It then
 * edits that request's size, progress and status, and advances the compose clock so the screen's
 * polling reads the change. The completion callback sets completed, which shows whether installing
 * was reached.
 */
package com.elvimex.tv

import android.app.DownloadManager
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

class UpdateProgressScreenTest : AppTest() {
    private val apkUrl = "https://tv-data.example/update/app.apk"
    private var completed = false

    /** Shows the screen and hands back the request that it enqueued, as Robolectric records it. */
    private fun startDownload(): ShadowDownloadManager.ShadowRequest {
        compose.show { UpdateProgressScreen(compose.activity, apkUrl) { completed = true } }
        val manager = compose.activity.getSystemService(DownloadManager::class.java)
        // Index 0 assumes the screen's download is the first request enqueued on this manager.
        val request = Shadow.extract<ShadowDownloadManager>(manager).getRequest(0)
        return Shadow.extract<ShadowDownloadManager.ShadowRequest>(request).also {
            assertEquals(apkUrl, it.uri.toString())
        }
    }

    /**
     * Only the compose clock moves, so delays in the screen's composition pass without any real
     * waiting.
     */
    private fun poll() = compose.mainClock.advanceTimeBy(500)

    @Test
    fun showsTheProgressThenInstallsOnSuccess() {
        val request = startDownload()
        // 50 of 200 bytes is 25%, the text checked below.
        request.totalSize = 200
        request.bytesSoFar = 50
        request.status = DownloadManager.STATUS_RUNNING
        poll()
        compose.onNodeWithText("25%").assertExists()
        assertFalse(completed)

        // 200 of 200 bytes gives 100%, and the successful status is what triggers installing and
        // the callback.
        request.bytesSoFar = 200
        request.status = DownloadManager.STATUS_SUCCESSFUL
        poll()
        compose.onNodeWithText("100%").assertExists()
        compose.onNodeWithText("Installing...").assertExists()
        assertTrue(completed)
    }

    @Test
    fun aFailedDownloadShowsTheFailureText() {
        startDownload().status = DownloadManager.STATUS_FAILED
        poll()
        compose.onNodeWithText("Download failed ❌").assertExists()
        assertFalse(completed)
    }
}
