/*
 * Refreshes the browse screen by loading the show, movie and featured lists one after another on
 * the IO dispatcher and picking a random hero per tab. If the current tab has no hero, it shows a
 * connectivity-aware snackbar and stops the refresh spinner. Otherwise it clears tvByKey, starts
 * async backdrop loads for the distinct hero images and passes them to invokeAll. It then fades
 * the rows out and shows the hero content.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.animation.AccelerateInterpolator

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import org.selvania.player.ui.BrowseActivity

suspend fun BrowseActivity.refreshBrowseContent(scope: CoroutineScope) {
    // Each withContext suspends until its list returns, so the three fetches run in sequence, and
    // all of them read currentPage.
    val shows = withContext(Dispatchers.IO) { loadShowList(this@refreshBrowseContent) }
    val movies = withContext(Dispatchers.IO) { loadMovieList(this@refreshBrowseContent) }
    val featured = withContext(Dispatchers.IO) { loadFeaturedList(this@refreshBrowseContent) }

    // A random item of each list is the hero candidate for its tab.
    val fallback = shows.randomOrNull() ?: movies.randomOrNull()
    val moviesHero = movies.randomOrNull()
    val showsHero = featured.randomOrNull()
    // Example: on "tv" with an empty featured list, selectedItem is null even when shows has
    // items, so the error path runs.
    val selectedItem = when (currentTab) {
        "movies" -> moviesHero
        "tv" -> showsHero
        else -> fallback
    }

    if (selectedItem == null) {
        val connectivityManager =
            getSystemService("connectivity") as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        // The connection counts as up only if an active network exists and reports internet
        // capability.
        val isConnected = if (activeNetwork != null) {
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        } else {
            false
        }
        val message = if (!isConnected) {
            "No internet connection. Please connect and pull to refresh."
        } else {
            "Could not load content. Pull down to refresh."
        }
        // Duration 0 is Snackbar.LENGTH_LONG, and the spinner is cleared here because this early
        // return skips the later UI update.
        Snackbar.make(binding.root, message, 0).show()
        binding.swipeRefresh.isRefreshing = false
        return
    }

    // tvByKey is cleared only after a hero is found, so a failed refresh keeps its earlier
    // entries.
    tvByKey.clear()

    // The backdrop is preferred over the poster, and items with neither are dropped. distinct
    // avoids loading the same image twice when tabs share a hero.
    val heroArtUrls = listOf(fallback, moviesHero, showsHero)
        .mapNotNull { item ->
            item?.getBackdropUrl() ?: item?.getPosterUrl()
        }
    heroArtUrls.distinct().map { imageUrl ->
        scope.async { loadBackdrop(imageUrl) }
    }.let { invokeAll(it) }

    // Cancelling first stops an earlier fade so its end action does not run; showHeroContent runs
    // only after this fade ends.
    binding.rowsRecycler.animate().cancel()
    binding.rowsRecycler.animate().alpha(0f)
        .withDuration(binding.rowsRecycler, 80L)
        .setInterpolator(AccelerateInterpolator())
        .withEndAction { showHeroContent(fallback, moviesHero, showsHero, selectedItem) }
        .start()
}
