package unnamed

import android.content.Context

/**
 * The remote config: app lock, forced update, ads and maintenance. The defaults apply when no config
 * was ever fetched; they keep the lock on.
 */
class AppConfig(
    @JvmField val lockEnabled: Boolean = true,
    @JvmField val lockGeneration: Int = 0,
    @JvmField val lockPassHashes: List<String> = emptyList(),
    @JvmField val minVersionCode: Int = 0,
    @JvmField val forceUpdateMessage: String = "",
    @JvmField val forceUpdateUrl: String = "",
    @JvmField val vastEnabled: Boolean = false,
    @JvmField val vastTagUrl: String = "",
    @JvmField val vastSkipMs: Long = 0L,
    @JvmField val maintenanceMessage: String = ""
)

/** The config last fetched in this process, and the copy RemoteConfigRefresher saves. */
object RemoteConfigStore {
    @Volatile
    var cached: AppConfig? = null

    @Volatile
    var lastRefreshMillis = 0L

    fun fromDisk(context: Context): AppConfig? {
        val prefs = context.applicationContext.getSharedPreferences("remote_config_cache", Context.MODE_PRIVATE)
        if (!prefs.contains("lock_enabled")) return null
        return AppConfig(
            lockEnabled = prefs.getBoolean("lock_enabled", true),
            lockGeneration = prefs.getInt("lock_generation", 0),
            lockPassHashes = prefs.getString("lock_pass_hashes", "").orEmpty().split(",").filter { it.isNotBlank() },
            minVersionCode = prefs.getInt("min_version_code", 0),
            forceUpdateMessage = prefs.getString("force_update_message", "").orEmpty(),
            forceUpdateUrl = prefs.getString("force_update_url", "").orEmpty(),
            vastEnabled = prefs.getBoolean("vast_enabled", false),
            vastTagUrl = prefs.getString("vast_tag_url", "").orEmpty(),
            vastSkipMs = prefs.getLong("vast_skip_ms", 0L),
            maintenanceMessage = prefs.getString("maintenance_message", "").orEmpty()
        )
    }
}

/** The config in force: fetched, else saved, else the defaults. */
object AppConfigProvider {
    @JvmStatic
    fun get(context: Context): AppConfig =
        RemoteConfigStore.cached ?: RemoteConfigStore.fromDisk(context) ?: AppConfig()
}
