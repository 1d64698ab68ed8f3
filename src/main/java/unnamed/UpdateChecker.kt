package unnamed

import android.util.Log
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val UPDATE_TIMEOUT_MS = 10_000

internal const val currentVersionCode = 142

/**
 * Never throws: a non-200 status or any exception yields UpdateResults.error.
 */
internal suspend fun checkForUpdate(): UpdateResults = withContext(Dispatchers.IO) {
    try {
        val conn = (URL("https://updates.example/api/update").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = UPDATE_TIMEOUT_MS
            readTimeout = UPDATE_TIMEOUT_MS
        }
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            Log.w("UpdateManager", "Update check HTTP $code")
            return@withContext UpdateResults.error
        }
        val body = conn.inputStream.bufferedReader().use(BufferedReader::readText)
        val json = JsonObjectWrapper(body)
        // A missing "available" field reads as false.
        if (!json.optBoolean("available")) return@withContext UpdateResults.none
        val remoteCode = json.optInt("versionCode", 0)
        // Only strictly newer codes are offered; a missing versionCode reads as 0 and never is.
        if (remoteCode <= currentVersionCode) return@withContext UpdateResults.none
        UpdateAvailable(
            UpdateInfo(
                versionCode = remoteCode,
                versionName = json.optString("versionName", remoteCode.toString()),
                apkUrl = json.optString("apkUrl", ""),
                notes = json.optString("notes", ""),
            ),
        )
    } catch (t: Throwable) {
        Log.w("UpdateManager", "Update check failed: ${t.message}")
        UpdateResults.error
    }
}
