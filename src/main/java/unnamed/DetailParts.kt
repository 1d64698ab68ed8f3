/*
 * Fills the optional parts of a title's detail page: backdrop and cast photos, the similar-titles
 * row and the trailer button, each drawn from TmdbDetailRepository or a download. Downloads run on
 * BitmapCache.executor through withContext, and the view updates resume on the caller's context.
 * TmdbJson and TmdbJsonArray read org.json answers with fallbacks for missing or null keys, and
 * TmdbRequest wraps a path as a block for withContext.
 */
package unnamed

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.selvania.player.R
import org.selvania.player.ui.DetailActivity

/** Loads [url] through the bitmap cache into [view]. */
suspend fun loadBackdropInto(url: String, view: ImageView) {
    // A cache hit skips the download, and a miss downloads on the executor and caches the result.
    // A failed download gives null, so the function returns without touching the view, which keeps
    // the image it had.
    val bitmap: Bitmap = BitmapCache.bitmapCache.get(url)
        ?: withContext(BitmapCache.executor) { downloadBitmap(url) }?.also { BitmapCache.cacheBitmap(url, it) } ?: return
    view.setImageBitmap(bitmap)
}

/** The cast row of the detail page: photo, name and character. */
class CastAdapter(private val cast: ArrayList<CastMember>) : RecyclerView.Adapter<CastAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val photo: ImageView = ViewCompat.requireViewById(view, R.id.castPhoto)
        val name: TextView = ViewCompat.requireViewById(view, R.id.castName)
        val character: TextView = ViewCompat.requireViewById(view, R.id.castCharacter)
    }

    override fun getItemCount() = cast.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_cast, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val member = cast[position]
        holder.name.text = member.name
        holder.character.text = member.character
        // Sets the placeholder first, so the row has an image while the photo loads or when the
        // member has none.
        holder.photo.setImageResource(R.drawable.card_bg)
        if (member.profilePath.isBlank()) return
        val url = "https://image.tmdb.org/t/p/w185" + member.profilePath
        // The tag records which URL this holder last asked for. The check after the download drops
        // a bitmap that arrives once the holder has been rebound to another member.
        holder.photo.tag = url
        (holder.itemView.context as? LifecycleOwner)?.lifecycleScope?.launch {
            val bitmap = withContext(BitmapCache.executor) { downloadBitmap(url) } ?: return@launch
            if (holder.photo.tag == url) holder.photo.setImageBitmap(bitmap)
        }
    }
}

/** "More like this": titles that share a genre, opening their own page. */
suspend fun loadRecommendations(id: Int, type: String, activity: DetailActivity) {
    val similar = TmdbDetailRepository.fetchSimilar(id, type)
    // With no similar titles, no adapter is set and the section keeps its current visibility.
    if (similar.isEmpty()) return
    val list = activity.binding.similarList
    list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    list.adapter = MovieListAdapter(ArrayList<Any?>(similar), Dispatcher { DetailActivity.open(activity, it) })
    activity.binding.similarSection.visibility = View.VISIBLE
}

/** The trailer button, when the title has a YouTube video. */
suspend fun loadExtras(id: Int, type: String, activity: DetailActivity) {
    // Without a trailer key, the function returns and the button keeps its current visibility.
    val key = TmdbDetailRepository.fetchTrailerKey(id, type) ?: return
    activity.binding.trailerButton.visibility = View.VISIBLE
    activity.binding.trailerButton.setOnClickListener {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$key")))
    }
}

/** A TMDB answer as TmdbDetailRepository reads it. */
class TmdbJson(private val json: JSONObject) {
    fun jsonArray(key: String) = json.optJSONArray(key)?.let(::TmdbJsonArray)
    /**
     * isNull is true for both an absent key and a JSON null, so either case gives fallback.
     */
    fun string(key: String, fallback: String): String = if (json.isNull(key)) fallback else json.optString(key, fallback)
    @JvmName("stringOrNull")
    fun string(key: String, fallback: String?): String? = if (json.isNull(key)) fallback else json.optString(key)
    fun int(key: String) = json.optInt(key)
    fun double(key: String, fallback: Double) = json.optDouble(key, fallback)
    fun boolean(key: String) = json.optBoolean(key)
}

class TmdbJsonArray(private val array: JSONArray) {
    val values: List<Any?> get() = List(array.length()) { array.opt(it) }
    /**
     * getJSONObject throws when the element at index is not an object, unlike the opt calls that
     * TmdbJson makes.
     */
    fun objectAt(index: Int) = TmdbJson(array.getJSONObject(index))
}

/** GET [path] on TMDB, for withContext. */
fun TmdbRequest(path: String, extra: String, unused: Any?): suspend CoroutineScope.() -> TmdbJson? =
    { TmdbRepository.fetchJson(path, extra)?.let(::TmdbJson) }
