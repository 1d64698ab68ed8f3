/*
 * Loads the home screen's content and shows it in a list with a hero at the top. loadBrowseContent
 * reads three item lists on the IO dispatcher, picks the top item of each with
 * ItemComparators.featured into moviesByKey, and puts the "home" pick in the hero. If no hero
 * could be picked, a Snackbar tells the user whether the network or the load failed. BrowseAdapter
 * puts the hero at position 0 and shifts every row of BrowseRowsAdapter down by one. The hero
 * backdrop's tag holds the URL it shows, so binding again skips a backdrop already shown.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.R
import org.selvania.player.ui.BrowseActivity

suspend fun BrowseActivity.loadBrowseContent(scope: CoroutineScope) {
    // The three lists are read one after another, each on IO; the view work below runs back on the
    // caller's dispatcher.
    val tab = withContext(Dispatchers.IO) { primaryItems() }
    val row = withContext(Dispatchers.IO) { ValidItemFilter()() }
    val doubleRow = withContext(Dispatchers.IO) { secondaryItems() }

    binding.loadingBar.visibility = View.GONE
    val order = ItemComparators.featured
    // maxWithOrNull gives null for an empty list, so when the first list is empty the hero falls
    // back to the best item of the second list.
    moviesByKey["home"] = tab.maxWithOrNull(order) ?: row.maxWithOrNull(order)
    moviesByKey["movies"] = row.maxWithOrNull(order)
    moviesByKey["tv"] = doubleRow.maxWithOrNull(order)
    // Update hero with featured item once loaded
    featuredItem = moviesByKey["home"]

    featuredItem?.let { movie ->
        val adapter = browseAdapter
        // The hero is rebound only when the featured item's id differs from the one already shown.
        if (adapter != null && movie.movieId != adapter.heroItemId) {
            adapter.heroItem = movie
            adapter.heroItemId = movie.movieId
            // Reset the hero backdrop's tag before position 0 is rebound.
            adapter.recyclerView?.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<ImageView>(R.id.heroBackdrop)
                ?.setTag(R.id.heroBackdrop, null)
            // The cleared tag cannot equal the new URL, so this rebind loads the new backdrop
            // instead of skipping it.
            adapter.notifyItemChanged(0)
        }
    }

    // The message depends on the active network: none, or one without the internet capability,
    // gives the "No internet" text; otherwise the load itself failed.
    if (featuredItem == null) {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetwork
        val cap = if (net != null) {
            val caps = cm.getNetworkCapabilities(net)
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            false
        }
        val msg = if (!cap)
            "No internet connection. Please connect and pull to refresh."
        else
            "Could not load content. Pull down to refresh."
        Snackbar.make(binding.root, msg, Snackbar.LENGTH_LONG).show()
    }
    // Each picked item gives its backdrop URL, else its poster URL, and the same URL is loaded
    // only once.
    val urls = moviesByKey.values
        .filterNotNull()
        .mapNotNull { m -> m.backdropUrl ?: m.posterUrl }
        .distinct()

    // Backdrops not cached yet are loaded in this coroutine's scope.
    val tasks = urls.map { url ->
        if (!tvByKey.containsKey(url)) {
            scope.launch { loadBackdrop(url) }
        } else {
            lifecycleScope.launch { loadRecent() }
        }
    }
    invokeAll(tasks)
}

/**
 * The home list: the hero (the featured title with its backdrop, Play and Info) at position 0,
 * then the rows of [rowAdapter].
 */
class BrowseAdapter(private val activity: BrowseActivity, private val rowAdapter: BrowseRowsAdapter) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * heroItem is null until content loads, and then the hero binds nothing.
     */
    var heroItem: TmdbMovie? = null
    var heroItemId = 0
    var recyclerView: RecyclerView? = null

    private class HeroHolder(view: View) : RecyclerView.ViewHolder(view) {
        val backdrop: ImageView = ViewCompat.requireViewById(view, R.id.heroBackdrop)
        val title: TextView = ViewCompat.requireViewById(view, R.id.heroTitle)
        val play: View = ViewCompat.requireViewById(view, R.id.heroPlay)
        val info: View = ViewCompat.requireViewById(view, R.id.heroInfo)
    }

    /**
     * Without these offsets every row change would point at the position above it; for example
     * rows inserted at 0 with count 2 are reported at 1 and 2.
     */
    init {
        // The rows sit one position below the hero.
        rowAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + 1, count)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + 1, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + 1, count)
        })
    }

    fun showFeatured(item: TmdbMovie) {
        heroItem = item
        heroItemId = item.movieId
        notifyItemChanged(0)
    }

    /**
     * Storing the key lets onBindViewHolder skip this image on later binds.
     */
    fun applyBackdrop(view: ImageView, bitmap: Bitmap, key: String) {
        view.setImageBitmap(bitmap)
        view.setTag(R.id.heroBackdrop, key)
    }

    /**
     * The hero is always counted, so the list has one item even with no rows.
     */
    override fun getItemCount() = 1 + rowAdapter.itemCount

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) HeroHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hero, parent, false))
        else rowAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HeroHolder) {
            // Row positions are shifted back by one, since the rows adapter knows nothing of the
            // hero.
            rowAdapter.onBindViewHolder(holder as BrowseRowHolder, position - 1)
            return
        }
        val item = heroItem ?: return
        holder.title.text = item.title
        holder.play.setOnClickListener(PlayButtonListener(activity, item, 0))
        holder.info.setOnClickListener(PlayButtonListener(activity, item, 1))
        val url = item.backdropUrl ?: item.posterUrl ?: return
        // The tag equals the URL only after applyBackdrop, that is, when this image is already
        // shown.
        if (holder.backdrop.getTag(R.id.heroBackdrop) == url) return
        val cached = activity.tvByKey[url]
        if (cached != null) {
            applyBackdrop(holder.backdrop, cached, url)
        } else {
            // The "_loading" suffix marks a pending load; it never equals the URL, so the tag
            // check does not treat the image as shown yet.
            holder.backdrop.setTag(R.id.heroBackdrop, "${url}_loading")
            activity.lifecycleScope.launch { HeroBackdropLoader(holder.backdrop, url, activity, this@BrowseAdapter).load() }
        }
    }
}
