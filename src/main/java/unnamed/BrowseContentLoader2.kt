package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.R
import org.selvania.player.ui.BrowseActivity

suspend fun BrowseActivity.loadBrowseContent(scope: CoroutineScope) {
    val tab = withContext(Dispatchers.IO) { primaryItems() }
    val row = withContext(Dispatchers.IO) { ValidItemFilter()() }
    val doubleRow = withContext(Dispatchers.IO) { secondaryItems() }

    binding.loadingBar.visibility = View.GONE
    val order = ItemComparators.featured
    moviesByKey["home"] = tab.maxWithOrNull(order) ?: row.maxWithOrNull(order)
    moviesByKey["movies"] = row.maxWithOrNull(order)
    moviesByKey["tv"] = doubleRow.maxWithOrNull(order)
    // Update hero with featured item once loaded
    featuredItem = moviesByKey["home"]

    featuredItem?.let { movie ->
        val adapter = browseAdapter
        if (adapter != null && movie.movieId != adapter.heroItemId) {
            adapter.heroItem = movie
            adapter.heroItemId = movie.movieId
            // Reset the hero backdrop's tag before position 0 is rebound.
            adapter.recyclerView?.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<ImageView>(R.id.heroBackdrop)
                ?.setTag(R.id.heroBackdrop, null)
            adapter.notifyItemChanged(0)
        }
    }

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
        Snackbar.make(binding.root, msg, 0).show()
    }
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
