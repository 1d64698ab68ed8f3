/*
 * Fetches remote config. On success it stores it in memory, persists its fields to shared
 * preferences and stamps the refresh time. On failure it keeps any in-memory copy and loads the
 * disk copy only when none exists. The callback runs afterwards in both cases.
 */
package unnamed

import android.content.Context
import android.util.Log

internal class RemoteConfigRefresher(
    private val context: Context,
    private val onComplete: (() -> Unit)?
) {
    suspend fun refresh() {
        val result = ApiClient.fetch()
        val fresh = result.getOrNull()
        if (fresh != null) {
            RemoteConfigStore.cached = fresh
            // Written asynchronously by apply(); pass hashes are joined with commas, so ["a","b"]
            // is saved as "a,b".
            context.applicationContext
                .getSharedPreferences("remote_config_cache", 0)
                .edit()
                .putBoolean("lock_enabled", fresh.lockEnabled)
                .putInt("lock_generation", fresh.lockGeneration)
                .putString("lock_pass_hashes", fresh.lockPassHashes.joinToString(","))
                .putInt("min_version_code", fresh.minVersionCode)
                .putString("force_update_message", fresh.forceUpdateMessage)
                .putString("force_update_url", fresh.forceUpdateUrl)
                .putBoolean("vast_enabled", fresh.vastEnabled)
                .putString("vast_tag_url", fresh.vastTagUrl)
                .putLong("vast_skip_ms", fresh.vastSkipMs)
                .putString("maintenance_message", fresh.maintenanceMessage)
                .apply()
            RemoteConfigStore.lastRefreshMillis = System.currentTimeMillis()
            Log.d("RemoteConfig", "Refreshed: lock=${fresh.lockEnabled} gen=${fresh.lockGeneration}")
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            Log.w("RemoteConfig", "Fetch failed, using cache: ${error.message}")
            // A config already in memory takes precedence over the disk copy.
            if (RemoteConfigStore.cached == null) {
                RemoteConfigStore.cached = RemoteConfigStore.fromDisk(context)
            }
        }
        onComplete?.invoke()
    }
}
