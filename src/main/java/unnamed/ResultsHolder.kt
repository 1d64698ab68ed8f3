package unnamed

import android.view.View

/** Loads one page of a row's list. */
fun interface PageLoader {
    suspend fun load(page: Int): List<TmdbMovie>
}

/**
 * One row of the home screen: its title, the list it shows (key, with the genre, company or network
 * id), the items loaded so far, and a prebuilt view for the logo strips.
 */
class ResultsHolder(
    @JvmField val title: String,
    @JvmField val key: String = "",
    @JvmField val genreId: Int = 0,
    private val loader: PageLoader
) {
    @JvmField val items: MutableList<TmdbMovie> = ArrayList()
    @JvmField var loaded = false
    @JvmField var isLoading = false
    @JvmField var cachedView: View? = null

    suspend fun fetcher(page: Int): List<TmdbMovie> = loader.load(page)
}
