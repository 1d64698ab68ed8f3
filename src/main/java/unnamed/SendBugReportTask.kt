package unnamed

import kotlin.coroutines.Continuation

/** The bug report dialog's send: BugReportSendJob for [notes] from [activity]. */
class SendBugReportTask(
    private val notes: String,
    private val activity: BaseActivity,
    completion: Continuation<*>?
) : SuspendBody {
    override suspend fun run() = BugReportSendJob(notes, activity)
}

/** Posts the report as JSON to the update server; true when it was taken. */
fun sendBugReport(notes: String): Boolean = try {
    val connection = java.net.URL("https://updates.example/api/bug-report").openConnection() as java.net.HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.connectTimeout = 10_000
    connection.readTimeout = 10_000
    connection.setRequestProperty("Content-Type", "application/json")
    val body = org.json.JSONObject().put("notes", notes).put("version_code", currentVersionCode).toString()
    connection.outputStream.use { it.write(body.toByteArray()) }
    connection.responseCode in 200..299
} catch (e: Exception) {
    false
}
