/*
 * Sends the bug report notes on the IO dispatcher, then shows a long toast saying whether sending
 * succeeded.
 */
package unnamed

import android.app.Activity
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.selvania.player.R

suspend fun BugReportSendJob(notes: String, activity: Activity) {
    val okCollection = withContext(Dispatchers.IO) { sendBugReport(notes) }
    // No toast is shown once the activity is finishing or destroyed.
    if (!activity.isFinishing && !activity.isDestroyed)
        Toast.makeText(
            activity,
            if (okCollection) R.string.bug_report_sent
            else R.string.bug_report_failed,
            Toast.LENGTH_LONG
        ).show()
}
