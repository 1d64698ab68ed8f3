/*
 * Checks an update server with an HTTP GET on the IO dispatcher and maps its JSON reply to one of
 * three UpdateResult outcomes. The two outcomes that carry no data are returned as the shared
 * instances in UpdateResults.
 */
package unnamed

import android.util.Log
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val UPDATE_TIMEOUT_MS = 10_000

/**
 * The local build number; the server's versionCode is compared against it.
 */
internal const val currentVersionCode = 142

/**
 * Never throws: a non-200 status or any exception yields UpdateResults.unavailable.
 */
internal suspend fun checkForUpdate(): UpdateResult = withContext(Dispatchers.IO) {
    try {
        val conn = (URL("https://updates.example/api/update").openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = UPDATE_TIMEOUT_MS
            readTimeout = UPDATE_TIMEOUT_MS
        }
        val code = conn.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            Log.w("UpdateManager", "Update check HTTP $code")
            return@withContext UpdateResults.unavailable
        }
        val body = conn.inputStream.bufferedReader().use(BufferedReader::readText)
        val json = JSONObject(body)
        // A missing or false "available" flag means up to date, and versionCode is then not read.
        if (!json.optBoolean("available")) return@withContext UpdateResults.upToDate
        val remoteCode = json.optInt("versionCode", 0)
        // Only a strictly higher code counts as an update. A remote code of 142, or a missing one
        // that defaults to 0, gives upToDate, while 143 gives UpdateAvailable.
        if (remoteCode <= currentVersionCode) return@withContext UpdateResults.upToDate
        UpdateResult.UpdateAvailable(
            UpdateInfo(
                versionCode = remoteCode,
                versionName = json.optString("versionName", remoteCode.toString()),
                apkUrl = json.optString("apkUrl", ""),
                notes = json.optString("notes", ""),
            ),
        )
    } catch (t: Throwable) {
        Log.w("UpdateManager", "Update check failed: ${t.message}")
        UpdateResults.unavailable
    }
}

/** A newer version the update server offers. */
data class UpdateInfo(val versionCode: Int, val versionName: String, val apkUrl: String, val notes: String)

/** What an update check found: a newer version, none, or no answer. */
abstract class UpdateResult {
    /**
     * This is the only outcome that carries data; the other two are singletons.
     */
    class UpdateAvailable(val info: UpdateInfo) : UpdateResult()
    object UpToDate : UpdateResult()
    object Unavailable : UpdateResult()
}

/**
 * Exposes the two data-free outcomes typed as the base class UpdateResult, so callers get the same
 * instances each time.
 */
object UpdateResults {
    val upToDate: UpdateResult = UpdateResult.UpToDate
    val unavailable: UpdateResult = UpdateResult.Unavailable
}
