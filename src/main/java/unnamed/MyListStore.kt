package unnamed

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** A title saved to My List, with TMDB image paths. */
class ListEntry(
    @JvmField val id: Int,
    @JvmField val mediaType: String,
    @JvmField val title: String,
    @JvmField val year: String,
    @JvmField val voteAverage: Double,
    @JvmField val posterPath: String?,
    @JvmField val backdropPath: String?
)

/** My List, kept as a JSON array under `my_list` in selvania_prefs; listeners hear of each change. */
object MyListStore {
    @JvmField
    val listeners = LinkedHashSet<() -> Unit>()

    @JvmStatic
    fun load(context: Context): List<ListEntry> {
        val array = JSONArray(AppSettings.prefs(context).getString("my_list", "[]"))
        return List(array.length()) {
            val o = array.getJSONObject(it)
            ListEntry(
                o.getInt("id"), o.getString("type"), o.getString("title"), o.optString("year"),
                o.optDouble("vote", 0.0), o.optString("poster").ifEmpty { null }, o.optString("backdrop").ifEmpty { null }
            )
        }
    }

    @JvmStatic
    fun save(context: Context, entries: List<ListEntry>) {
        val array = JSONArray()
        for (e in entries) {
            array.put(
                JSONObject().put("id", e.id).put("type", e.mediaType).put("title", e.title).put("year", e.year)
                    .put("vote", e.voteAverage).put("poster", e.posterPath ?: "").put("backdrop", e.backdropPath ?: "")
            )
        }
        AppSettings.prefs(context).edit().putString("my_list", array.toString()).apply()
    }

    @JvmStatic
    fun notifyListeners() = listeners.toList().forEach { it() }
}
