/*
 * Waits out a stream source's timeout and, if that source is still current, logs it and moves
 * playback to the next candidate.
 */
package unnamed

import android.util.Log
import android.view.View
import kotlinx.coroutines.delay
import org.selvania.player.R
import org.selvania.player.ui.PlayerActivity

suspend fun waitForSourceTimeout(timeout: Long, idx: Int, activity: PlayerActivity, url: String): Unit {
    delay(timeout)
    // Another source was picked meanwhile
    if (idx != activity.currentSourceIndex) return
    Log.w("PlayerActivity", "Source timeout: $url — cycling to next")
    // The message is built before switching and shown only while loading is still visible.
    val msg = activity.getString(R.string.status_stream_failed_fmt, url)
    PlayerActivity.playNextCandidate(activity)
    if (activity.binding.loadingContainer.visibility == View.VISIBLE) activity.binding.statusText.setText(msg)
}
