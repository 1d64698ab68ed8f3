package unnamed

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** A title opened for playing, newest first in the history. */
class HistoryEntry(
    @JvmField val id: Int,
    @JvmField val type: String,
    @JvmField val title: String,
    @JvmField val poster: String?,
    @JvmField val backdrop: String?,
    @JvmField val year: String,
    @JvmField val time: Long,
)

/**
 * What was watched: the titles played (a JSON array under `watch_history`), and the last season
 * and episode picked per TV title (`last_ep_<id>` = "s:e"). Listeners hear of each change.
 */
object WatchHistory {
    @JvmField
    val listeners = LinkedHashSet<() -> Unit>()

    @JvmStatic
    fun load(context: Context): List<HistoryEntry> {
        val array = JSONArray(AppSettings.prefs(context).getString("watch_history", "[]"))
        return List(array.length()) {
            val o = array.getJSONObject(it)
            HistoryEntry(o.getInt("id"), o.getString("type"), o.getString("title"), o.optString("poster").ifEmpty { null },
                o.optString("backdrop").ifEmpty { null }, o.optString("year"), o.optLong("time"))
        }
    }

    @JvmStatic
    fun save(context: Context, entries: List<HistoryEntry>) {
        val array = JSONArray()
        for (e in entries) {
            array.put(JSONObject().put("id", e.id).put("type", e.type).put("title", e.title).put("poster", e.poster ?: "")
                .put("backdrop", e.backdrop ?: "").put("year", e.year).put("time", e.time))
        }
        AppSettings.prefs(context).edit().putString("watch_history", array.toString()).apply()
    }

    @JvmStatic
    fun notifyListeners() = listeners.toList().forEach { it() }

    @JvmStatic
    fun saveLastEpisode(context: Context, id: Int, season: Int, episode: Int) =
        AppSettings.prefs(context).edit().putString("last_ep_$id", "$season:$episode").apply()

    /** The last season and episode picked for [id]; season 1, episode 1 when none was. */
    @JvmStatic
    fun getSeasonEpisode(context: Context, id: Int): Pair<Int, Int> {
        val saved = AppSettings.prefs(context).getString("last_ep_$id", null)?.split(":")
        return Pair(saved?.getOrNull(0)?.toIntOrNull() ?: 1, saved?.getOrNull(1)?.toIntOrNull() ?: 1)
    }
}
