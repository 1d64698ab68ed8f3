/*
 * Downloads the remote config JSON and builds an AppConfig from it, giving a default for each
 * field the JSON lacks. Any failure, such as a non-success status, a missing body or bad JSON, is
 * caught by runCatching and returned as a failed Result.
 */
package unnamed

import java.io.IOException
import okhttp3.Request
import org.json.JSONObject

/** Fetches the remote config from the update host. */
class ApiFetchCoroutine {
    fun run(): Result<AppConfig?> = runCatching {
        val request = Request.Builder().url(CONFIG_URL).build()
        // use closes the response on every path, including thrown errors.
        ApiClient.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val json = JSONObject(response.body!!.string())
            val hashes = json.optJSONArray("lock_pass_hashes")
            // A missing lock_enabled counts as true, matching the AppConfig default that keeps the
            // lock on.
            AppConfig(
                lockEnabled = json.optBoolean("lock_enabled", true),
                lockGeneration = json.optInt("lock_generation", 0),
                lockPassHashes = List(hashes?.length() ?: 0) { hashes!!.getString(it) },
                minVersionCode = json.optInt("min_version_code", 0),
                forceUpdateMessage = json.optString("force_update_message", ""),
                forceUpdateUrl = json.optString("force_update_url", ""),
                vastEnabled = json.optBoolean("vast_enabled", false),
                vastTagUrl = json.optString("vast_tag_url", ""),
                vastSkipMs = json.optLong("vast_skip_ms", 0L),
                maintenanceMessage = json.optString("maintenance_message", "")
            )
        }
    }

    companion object {
        const val CONFIG_URL = "https://updates.example/api/config"
    }
}
