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
    @JvmOverloads
    fun load(context: Context, key: String = "my_list"): List<ListEntry> {
        val array = JSONArray(AppSettings.prefs(context).getString(key, "[]"))
        return List(array.length()) {
            val o = array.getJSONObject(it)
            ListEntry(
                o.getInt("id"), o.getString("type"), o.getString("title"), o.optString("year"),
                o.optDouble("vote", 0.0), o.optString("poster").ifEmpty { null }, o.optString("backdrop").ifEmpty { null }
            )
        }
    }

    @JvmStatic
    @JvmOverloads
    fun save(context: Context, entries: List<ListEntry>, key: String = "my_list") {
        val array = JSONArray()
        for (e in entries) {
            array.put(
                JSONObject().put("id", e.id).put("type", e.mediaType).put("title", e.title).put("year", e.year)
                    .put("vote", e.voteAverage).put("poster", e.posterPath ?: "").put("backdrop", e.backdropPath ?: "")
            )
        }
        AppSettings.prefs(context).edit().putString(key, array.toString()).apply()
    }

    /** One title: the same id, and the same type unless either type is blank. */
    @JvmStatic
    fun matches(id: Int, otherId: Int, type: String, otherType: String) =
        id == otherId && (type == otherType || type.isBlank() || otherType.isBlank())

    @JvmStatic
    fun notifyListeners() = listeners.toList().forEach { it() }
}

/** The second list of the My List screen, kept like My List under `extra_list`. */
object ExtraListStore {
    @JvmField
    val listeners = LinkedHashSet<() -> Unit>()

    @JvmStatic
    fun load(context: Context) = MyListStore.load(context, "extra_list")

    @JvmStatic
    fun save(context: Context, entries: List<ListEntry>) = MyListStore.save(context, entries, "extra_list")
}
