/*
 * Runs the main browse screen: a vertical list of titled rows for the home, movies and TV tabs,
 * with logo strips, a My List row, search, and either a first-launch dialog or a changelog dialog.
 * onCreate builds the views and adapters, fills rows with the home layout, and launches one
 * preload coroutine for every home, movie and TV row. The rows list is what the adapters show.
 * switchTab copies it into the cache of the tab being left and hands the target tab's cache to a
 * fade-out end action. My List changes reach the screen through a listener registered in onCreate
 * and removed in onDestroy.
 */
package org.selvania.player.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import org.selvania.player.R
import org.selvania.player.databinding.ActivityBrowseBinding

import unnamed.Animations
import unnamed.AppSettings
import unnamed.BackPressCallback
import unnamed.BaseActivity
import unnamed.BrowseActivityListener
import unnamed.BrowseClickListener
import unnamed.BrowseAdapter
import unnamed.BrowseListener
import unnamed.BrowseRowsAdapter
import unnamed.BrowseState
import unnamed.PressFeedback
import unnamed.Callback
import unnamed.CompanyRowLoader
import unnamed.DeferredAction
import unnamed.DialogClickHandler
import unnamed.InitialLoadTask
import unnamed.ItemOpenedTask
import unnamed.LogoClickListener
import unnamed.MyListLoader
import unnamed.MyListStore
import unnamed.NetworkRowLoader
import unnamed.NoPosterTask
import unnamed.PosterDownloader
import unnamed.ResultsHolder
import unnamed.RowCallback
import unnamed.RowPreloadTask
import unnamed.SearchActionListener
import unnamed.SearchLoader
import unnamed.SearchRequest
import unnamed.TmdbMovie
import unnamed.ToolbarPostAction
import unnamed.ToolbarScrollListener
import unnamed.onFreshLaunch

class BrowseActivity : BaseActivity() {
    // ---- Views & Adapters ----
    lateinit var binding: ActivityBrowseBinding
    /**
     * Created in onCreate before invokeLoadHome. refreshMyListRow and the load methods call its
     * notify methods, so it must exist before any of them run.
     */
    lateinit var rowAdapter: BrowseRowsAdapter
    /**
     * Holds the value of show_poster_meta seen at the last onResume. It is null until the first
     * resume, so the first resume never invalidates cached row views.
     */
    var lastShowPosterMeta: Boolean? = null
    /**
     * Holds the item last passed to showFeatured by loadMovieRows or loadTvRows.
     */
    var featuredItem: TmdbMovie? = null
    var browseAdapter: BrowseAdapter? = null
    /**
     * Set when a tab switch starts; while it is true, switchTab ignores further requests.
     */
    var isSwitchingTab = false
    // ---- Home Data ----
    val rows = ArrayList<ResultsHolder>()
    /**
     * Each cache holds the rows of one tab, saved by switchTab when that tab is left. loadAllRows
     * also fills the movie and TV caches if they are empty.
     */
    val homeRowCache = ArrayList<ResultsHolder>()
    val movieRowCache = ArrayList<ResultsHolder>()
    val tvRowCache = ArrayList<ResultsHolder>()
    // ---- Row ID sets ----
    val homeRowIds = ConcurrentHashMap.newKeySet<String>()
    /**
     * There is one concurrent key set per tab, and each RowCallback created for that tab receives
     * it. Row coroutines can therefore add to it without an outside lock.
     */
    val movieRowIds = ConcurrentHashMap.newKeySet<String>()
    val tvRowIds = ConcurrentHashMap.newKeySet<String>()
    // ---- Featured item tracking ----
    val moviesByKey = LinkedHashMap<String, TmdbMovie?>()
    val tvByKey = LinkedHashMap<String, Bitmap>()
    // ---- State ----
    var isFirstLoad = true
    // ---- Search ----
    val searchRow = ResultsHolder("Search Results", loader = SearchLoader(null))
    // ---- MyList ----
    val myListListenerRef = BrowseListener(0, this)
    // ---- Navigation state ----
    var currentTab = "home"
    var currentPage = 1
    val browseState = BrowseState()

    init {
        listOf(
            28 to R.string.genre_action,
            35 to R.string.genre_comedy,
            27 to R.string.genre_horror,
            878 to R.string.genre_scifi,
            18 to R.string.genre_drama,
            16 to R.string.genre_animation,
            10749 to R.string.genre_romance,
            53 to R.string.genre_thriller
        )
    }

    // ---- Loading pipeline ----
    val loadMutex = Mutex()
    /**
     * Caps poster downloads started by prefetchPosters at 16 coroutines running at once on the IO
     * pool.
     */
    val posterDispatcher = Dispatchers.IO.limitedParallelism(16)
    /**
     * Holds decoded logo bitmaps keyed by drawable resource id, filled by buildLogoStrip. A logo
     * is decoded once per activity instance, even if it appears in both strips.
     */
    val peopleCache = LinkedHashMap<Int, Bitmap>()

    companion object {
        // These flags last for the process. firstLaunchDone keeps the first-launch dialog from
        // showing again on recreation, and changelogChecked limits showChangelogIfUpdated to one
        // check.
        @JvmField var firstLaunchDone = false
        @JvmField var changelogChecked = false

        // Static entry point that forwards to the instance method openDetail.
        @JvmStatic
        fun openDetail(activity: BrowseActivity, item: TmdbMovie) = activity.openDetail(item)

        // Returns the notes of the first "v..." section of the changelog, or null if there are none
        @JvmStatic
        fun extractLatestChangelog(text: String): String? {
            val builder = StringBuilder()
            var result: String? = null
            var done = false
            var header: String? = null
            // Example: for the lines # Notes, v2, - A, an empty line, - B, v1, - C, the scan skips
            // # Notes because no heading is set yet. It takes v2 as the heading, keeps - A and -
            // B, and stops at v1, returning - A and - B joined by a newline.
            for (line in text.lineSequence()) {
                if (done) break
                val trimmed = line.trim()
                // Any trimmed line starting with a lowercase v counts as a heading. A note line
                // beginning with v therefore ends the section just like the next version heading
                // does.
                if (trimmed.startsWith("v")) {
                    if (header == null) {
                        header = trimmed
                        continue
                    }
                    done = true
                    continue
                }
                // Lines before the first heading, blank lines and lines starting with # are
                // dropped. Kept lines are appended untrimmed, so indentation survives except where
                // the final trim removes outer whitespace.
                if (header != null && trimmed.isNotEmpty() && !trimmed.startsWith("#")) {
                    builder.append(line)
                    builder.append("\n")
                }
            }
            // A heading with no kept lines, or no heading at all, yields null.
            if (header != null && builder.isNotEmpty()) {
                result = builder.toString().trim()
            }
            return result
        }
    }

    /**
     * Joins the jobs one after another. They were already launched and run meanwhile, so the total
     * wait is about that of the slowest job.
     */
    suspend fun awaitJobs(jobs: ArrayList<Job>) {
        for (job in jobs) job.join()
    }

    fun openDetail(item: TmdbMovie) {
        // Launches ItemOpenedTask on the IO dispatcher and opens the detail screen at once,
        // without waiting for the task.
        lifecycleScope.launch(Dispatchers.IO, block = ItemOpenedTask(item, null))
        DetailActivity.open(this, item)
    }

    /**
     * Runs SearchRequest on the IO dispatcher and returns its result to the suspended caller.
     */
    suspend fun search(query: String) = withContext(Dispatchers.IO, SearchRequest(null, query, this))

    fun prefetchPosters(items: List<TmdbMovie>) {
        // Starts one coroutine per item and discards the list built by map. Items without a poster
        // URL get NoPosterTask on lifecycleScope's default main dispatcher; the others get
        // PosterDownloader on posterDispatcher. All of them are cancelled with the activity's
        // lifecycle.
        items.map { item ->
            val poster = item.posterUrl
            if (poster == null) {
                lifecycleScope.launch(block = NoPosterTask(null))
            } else {
                lifecycleScope.launch(posterDispatcher, block = PosterDownloader(poster, null) as suspend CoroutineScope.() -> Unit)
            }
        }
    }

    fun loadMovieRows(useFeatured: Boolean, notify: Boolean) {
        // The featured header changes only when moviesByKey has an entry under movies. Otherwise
        // the previous featuredItem stays shown.
        if (useFeatured) {
            val item = moviesByKey["movies"]
            if (item != null) {
                featuredItem = item
                browseAdapter?.showFeatured(item)
            }
        }
        // Appends after whatever rows already holds; nothing is cleared here.
        rows.addAll(buildMovieRows())
        if (notify) rowAdapter.notifyDataSetChanged()
    }

    fun invokeLoadHome(notify: Boolean) {
        // Runs first, so a non-empty My List row lands at index 0 ahead of the rows added below.
        // rowAdapter must already exist because this call notifies it.
        refreshMyListRow()
        val list = rows
        val ids = homeRowIds
        list.add(createRow(0, getString(R.string.row_trending_now), "trending", ids))
        // Each entry holds an id, a display name and a hex background color. The color is used
        // only when no bundled logo drawable matches the name.
        val networks = listOf(
            Triple(213, "Netflix", "#E50914"),
            Triple(2552, "Apple TV+", "#000000"),
            Triple(1024, "Prime Video", "#00A8E1"),
            Triple(453, "Hulu", "#1CE783"),
            Triple(2739, "Disney+", "#0F2A5C"),
            Triple(49, "HBO", "#5A1290"),
            Triple(174, "AMC", "#D9272E"),
            Triple(4330, "Paramount+", "#0064FF")
        )
        // The network and company rows carry a prebuilt logo strip as their cached view and are
        // marked loaded up front.
        val networkRow = ResultsHolder(getString(R.string.row_networks), loader = NetworkRowLoader(null))
        networkRow.loaded = true
        networkRow.cachedView = buildLogoStrip("network", networks)
        list.add(networkRow)
        val companies = listOf(
            Triple(420, "Marvel Studios", "#C0202F"),
            Triple(2, "Disney", "#1A3A8C"),
            Triple(3, "Pixar", "#0057A8"),
            Triple(1, "Lucasfilm", "#4A3728"),
            Triple(9993, "DC", "#1B56A7"),
            Triple(174, "Warner Bros.", "#00509E"),
            Triple(4, "Paramount", "#1C3F6E"),
            Triple(5, "Columbia", "#2E2E2E"),
            Triple(521, "DreamWorks", "#1E5EA8")
        )
        val companyRow = ResultsHolder(getString(R.string.row_companies), loader = CompanyRowLoader(null))
        companyRow.loaded = true
        companyRow.cachedView = buildLogoStrip("company", companies)
        list.add(companyRow)
        list.add(createRow(0, getString(R.string.row_popular_movies), "movies", ids))
        list.add(createRow(0, getString(R.string.row_popular_tv), "tv", ids))
        val genres = listOf(
            28 to getString(R.string.genre_action),
            35 to getString(R.string.genre_comedy),
            27 to getString(R.string.genre_horror),
            878 to getString(R.string.genre_scifi),
            18 to getString(R.string.genre_drama),
            16 to getString(R.string.genre_animation),
            10749 to getString(R.string.genre_romance),
            53 to getString(R.string.genre_thriller)
        )
        // The resulting home order is My List if present, trending, networks, companies, popular
        // movies, popular TV, then eight genre rows. All of them share homeRowIds.
        for ((id, name) in genres) list.add(createRow(id, name, "genre", ids))
        if (notify) rowAdapter.notifyDataSetChanged()
    }

    fun buildLogoStrip(type: String, entries: List<Triple<Int, String, String>>): HorizontalScrollView {
        val density = resources.displayMetrics.density
        // Sizes are dp values scaled by density. At density 2.0 the tile is 248 px wide and the
        // card 168 px tall, with tile padding 8, corner radius and logo inset 20, and strip side
        // padding 24.
        val tileWidth = (124 * density).toInt()
        val cardHeight = (84 * density).toInt()
        val tilePadding = (4 * density).toInt()
        val radius = 10 * density
        val logoPadding = radius.toInt()
        val sidePadding = (density * 12).toInt()
        // Replaces each run of characters other than lowercase letters and digits with a single
        // underscore.
        val regex = Regex("[^a-z0-9]+")
        val scroll = HorizontalScrollView(this)
        scroll.isHorizontalScrollBarEnabled = false
        scroll.overScrollMode = View.OVER_SCROLL_NEVER
        scroll.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val strip = LinearLayout(this)
        strip.orientation = LinearLayout.HORIZONTAL
        strip.setPadding(sidePadding, 0, sidePadding, 0)
        for ((id, name, color) in entries) {
            // Logos are bundled as drawables named after the lowercased entry name, e.g. logo_apple_tv
            val slug = regex.replace(name.lowercase(Locale.ROOT), "_").trimEnd('_')
            // Example: a name like Two Words+ lowercases to two words+, becomes two_words_ and
            // trims to two_words. Only the end is trimmed, so a leading symbol would leave a
            // leading underscore. An identifier of 0 means no such drawable and selects the text
            // card below.
            val identifier = resources.getIdentifier("logo_$slug", "drawable", packageName)
            val tile = FrameLayout(this)
            tile.layoutParams = LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            tile.setPadding(tilePadding, tilePadding, tilePadding, tilePadding)
            val card = CardView(this, null)
            card.radius = radius
            card.cardElevation = 0.0f
            card.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight)
            // Cards with a logo all use one background color. Cards without one use the entry's
            // hex string, and Color.parseColor throws if that string cannot be parsed.
            card.setCardBackgroundColor(if (identifier != 0) ContextCompat.getColor(this, R.color.tile_logo_bg) else Color.parseColor(color))
            card.foreground = AppCompatResources.getDrawable(this, R.drawable.ripple_rounded_10)
            // Lets the card's ripple foreground follow the pressed state of the clickable tile.
            card.isDuplicateParentStateEnabled = true
            if (identifier != 0) {
                val logo = ImageView(this)
                // Checks peopleCache first, so rebuilding a strip reuses logos already decoded.
                var bitmap: Bitmap? = peopleCache[identifier]
                if (bitmap == null) {
                    bitmap = try {
                        // Read the bounds first, then downsample to about the tile width
                        val bounds = BitmapFactory.Options()
                        bounds.inJustDecodeBounds = true
                        BitmapFactory.decodeResource(resources, identifier, bounds)
                        // A width of zero or less means the resource did not decode as a bitmap,
                        // which gives a null bitmap and an empty logo view.
                        if (bounds.outWidth > 0) {
                            val targetWidth = if (tileWidth < 1) 1 else tileWidth
                            var sampleSize = 1
                            // Doubles the sample size while the halved width still reaches the
                            // target. Example: a 1000 px logo with a 248 px target stops at 4 and
                            // decodes about 250 px wide; the next step scales that to 248.
                            while (bounds.outWidth / (sampleSize * 2) >= targetWidth) {
                                sampleSize *= 2
                            }
                            val options = BitmapFactory.Options()
                            options.inSampleSize = sampleSize
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888
                            var decoded: Bitmap? = BitmapFactory.decodeResource(resources, identifier, options)
                            if (decoded == null) {
                                null
                            } else {
                                // Only shrinks: a logo decoded narrower than the tile keeps its
                                // size and FIT_CENTER places it. The height keeps the aspect ratio
                                // with a minimum of 1 px, so 100 px tall at 250 wide becomes 99.
                                if (decoded.width > targetWidth) {
                                    var scaledHeight = (decoded.height.toFloat() * targetWidth / decoded.width).toInt()
                                    if (scaledHeight < 1) scaledHeight = 1
                                    val scaled = Bitmap.createScaledBitmap(decoded, targetWidth, scaledHeight, true)
                                    // createScaledBitmap can return the same object, so the source
                                    // is recycled only when a new bitmap was made.
                                    if (scaled != decoded) decoded.recycle()
                                    decoded = scaled
                                }
                                peopleCache[identifier] = decoded!!
                                decoded
                            }
                        } else {
                            null
                        }
                    } catch (e: Throwable) {
                        null
                    }
                }
                logo.setImageBitmap(bitmap)
                logo.scaleType = ImageView.ScaleType.FIT_CENTER
                logo.setPadding(logoPadding, logoPadding, logoPadding, logoPadding)
                logo.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                card.addView(logo)
            } else {
                // Without a bundled logo, the tile shows the entry name in bold white text on the
                // entry's color.
                val label = TextView(this)
                label.text = name
                label.gravity = Gravity.CENTER
                label.textSize = 13.0f
                label.setTextColor(Color.WHITE)
                label.setTypeface(label.typeface, Typeface.BOLD)
                label.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                card.addView(label)
            }
            tile.addView(card)
            tile.isClickable = true
            PressFeedback.attach(tile)
            // The click listener receives the strip type, network or company, plus the entry name
            // and id.
            tile.setOnClickListener(LogoClickListener(this, type, name, id))
            strip.addView(tile)
        }
        scroll.addView(strip)
        return scroll
    }

    fun loadTvRows(useFeatured: Boolean, notify: Boolean) {
        if (useFeatured) {
            val item = moviesByKey["tv"]
            if (item != null) {
                featuredItem = item
                browseAdapter?.showFeatured(item)
            }
        }
        rows.addAll(buildTvRows())
        if (notify) rowAdapter.notifyDataSetChanged()
    }

    /**
     * Builds a fresh list of new row objects on each call, all sharing movieRowIds.
     */
    fun buildMovieRows(): ArrayList<ResultsHolder> {
        val list = ArrayList<ResultsHolder>()
        val ids = movieRowIds
        list.add(createRow(0, getString(R.string.row_popular_movies), "movies", ids))
        list.add(createRow(0, getString(R.string.row_latest_releases), "now_playing", ids))
        list.add(createRow(0, getString(R.string.row_box_office), "box_office", ids))
        val genres = listOf(
            28 to getString(R.string.genre_action),
            35 to getString(R.string.genre_comedy),
            27 to getString(R.string.genre_horror),
            878 to getString(R.string.genre_scifi),
            18 to getString(R.string.genre_drama),
            16 to getString(R.string.genre_animation),
            10749 to getString(R.string.genre_romance),
            53 to getString(R.string.genre_thriller)
        )
        for ((id, name) in genres) list.add(createRow(id, name, "genre", ids))
        val companies = listOf(
            420 to "Marvel Studios",
            3 to "Pixar",
            174 to "Warner Bros. Pictures",
            2 to "Walt Disney Pictures",
            1 to "Lucasfilm Ltd.",
            429 to "DC Entertainment",
            4 to "Paramount",
            5 to "Columbia Pictures",
            7 to "DreamWorks Pictures"
        )
        // Each company becomes a full row keyed company, not a logo tile as on the home tab.
        for ((id, name) in companies) list.add(createRow(id, name, "company", ids))
        return list
    }

    fun buildTvRows(): ArrayList<ResultsHolder> {
        val list = ArrayList<ResultsHolder>()
        val ids = tvRowIds
        list.add(createRow(0, getString(R.string.row_popular_tv), "tv", ids))
        list.add(createRow(0, getString(R.string.row_trending_series), "trending", ids))
        list.add(createRow(0, getString(R.string.row_latest_releases), "on_the_air", ids))
        val genres = listOf(
            10759 to getString(R.string.genre_action),
            35 to getString(R.string.genre_comedy),
            10765 to getString(R.string.genre_scifi),
            18 to getString(R.string.genre_drama),
            16 to getString(R.string.genre_animation)
        )
        // TV uses its own genre ids under the tv_genre key and has five genre rows instead of
        // eight.
        for ((id, name) in genres) list.add(createRow(id, name, "tv_genre", ids))
        val networks = listOf(
            213 to "Netflix",
            2552 to "Apple TV+",
            1024 to "Amazon",
            453 to "Hulu",
            2739 to "Disney+",
            49 to "HBO",
            174 to "AMC",
            4330 to "Paramount+"
        )
        // Each network becomes a full row keyed network, sharing tvRowIds.
        for ((id, name) in networks) list.add(createRow(id, name, "network", ids))
        return list
    }

    fun createRow(id: Int, title: String, key: String, ids: MutableSet<String>): ResultsHolder {
        // The holder stores the key and id, and its RowCallback receives them as well, together
        // with the activity and the tab's ID set.
        return ResultsHolder(title, key, id, RowCallback(this, key, id, ids, null))
    }

    fun showChangelogIfUpdated() {
        // The process-wide flag allows at most one check per process, even when the activity is
        // recreated.
        if (changelogChecked) return
        changelogChecked = true
        val lastVersion = AppSettings.prefs(this).getInt("last_version_code", 0)
        // On the very first run the version is recorded and nothing is shown, so a fresh install
        // never sees update notes.
        if (!AppSettings.prefs(this).getBoolean("first_launch_seen", false)) {
            AppSettings.prefs(this).edit().putBoolean("first_launch_seen", true).apply()
            AppSettings.prefs(this).edit().putInt("last_version_code", 142).apply()
            return
        }
        // Example: a stored value of 141, or the default 0, shows the dialog; a value of 142 or
        // more skips it.
        if (lastVersion < 142) {
            // Notes come first from the string resource, then from the bundled changelog.md asset.
            // If neither yields notes, a fixed bullet line is used. A missing or unreadable asset
            // falls through to that line.
            var notes = extractLatestChangelog(getString(R.string.about_changelog_body))
            if (notes == null) {
                val text = try {
                    assets.open("changelog.md").bufferedReader().use { it.readText() }
                } catch (e: Throwable) {
                    ""
                }
                notes = extractLatestChangelog(text) ?: "\u2022 Stability and performance improvements."
            }
            val builder = AlertDialog.Builder(this).setTitle(getString(R.string.about_changelog_title) + " (v1.4.2)")
            builder.setMessage(notes)
            val withButton = builder.setPositiveButton(R.string.dismiss, null)
            withButton.setCancelable(true)
            withButton.show()
            // The version is written after the dialog is shown, so the notes appear once per
            // update.
            val prefs = applicationContext.getSharedPreferences("selvania_prefs", 0)
            prefs.edit().putInt("last_version_code", 142).apply()
        }
    }

    /**
     * Preloads every row of all three tabs: a snapshot of rows plus both caches, which are built
     * here if still empty. Each row gets its own RowPreloadTask on lifecycleScope. The returned
     * jobs can be passed to awaitJobs.
     */
    fun loadAllRows(): List<Job> {
        if (movieRowCache.isEmpty()) movieRowCache.addAll(buildMovieRows())
        if (tvRowCache.isEmpty()) tvRowCache.addAll(buildTvRows())
        return (rows.toList() + movieRowCache + tvRowCache).map { row ->
            lifecycleScope.launch(block = RowPreloadTask(null, row, this))
        }
    }

    fun refreshMyListRow() {
        // The My List row is only kept in rows while the home tab is shown; on any other tab this
        // call does nothing.
        if (currentTab != "home") return
        val title = getString(R.string.nav_mylist)
        val items = MyListStore.load(this).map { entry ->
            TmdbMovie(entry.id, entry.title, entry.posterPath, entry.backdropPath, "", entry.year, entry.voteAverage, entry.mediaType, emptyList<Int>())
        }
        val list = rows
        // At most one row carries the key mylist; -1 means it is not shown.
        val index = list.indexOfFirst { it.key == "mylist" }
        // An empty store removes the row if present, so an empty My List row never stays in the
        // list.
        if (items.isEmpty()) {
            if (index >= 0) {
                list.removeAt(index)
                rowAdapter.notifyItemRemoved(index)
            }
            return
        }
        // A new holder is built on each call and filled and marked loaded here. When a row already
        // exists, it is replaced in place so its position is kept.
        val row = ResultsHolder(title, "mylist", loader = MyListLoader(items, null))
        row.items.addAll(items)
        row.loaded = true
        if (index >= 0) {
            list[index] = row
            rowAdapter.notifyItemChanged(index)
        } else {
            // Keep the search results row on top
            val insertAt = if (list.isNotEmpty() && list[0] === searchRow) 1 else 0
            // The check compares identity, so only the searchRow instance itself pushes My List
            // down to index 1.
            list.add(insertAt, row)
            rowAdapter.notifyItemInserted(insertAt)
        }
    }

    fun setCurrentTabHighlight(tab: String) {
        val tabs = listOf(
            binding.tabHome to "home",
            binding.tabMovies to "movies",
            binding.tabTv to "tv",
            binding.tabMyList to "mylist",
            binding.tabSettings to "settings"
        )
        // The selected tab is fully opaque and the others are dimmed to 0.45 alpha.
        for ((view, key) in tabs) view.alpha = if (key == tab) 1.0f else 0.45f
    }

    fun switchTab(target: String) {
        // Re-selecting the current tab, or asking for a switch while one is running, is ignored.
        if (target == currentTab || isSwitchingTab) return
        isSwitchingTab = true
        val previous = currentTab
        // Any tab other than movies and tv, including mylist and settings, maps to homeRowCache.
        val outgoing = when (previous) { "movies" -> movieRowCache; "tv" -> tvRowCache; else -> homeRowCache }
        // Copies the current rows into the cache of the tab being left, so returning later shows
        // them as they were.
        outgoing.clear()
        outgoing.addAll(rows)
        currentTab = target
        val incoming = when (target) { "movies" -> movieRowCache; "tv" -> tvRowCache; else -> homeRowCache }
        // Cancels a fade that is still running; ViewPropertyAnimator does not run the end action
        // of a cancelled animation.
        binding.rowsRecycler.animate().cancel()
        // Fades the list out over 80 ms. DeferredAction then receives the incoming cache as the
        // end action.
        val fadeOut = binding.rowsRecycler.animate().alpha(0f)
        Animations.applyDuration(fadeOut, binding.rowsRecycler, 80L).setInterpolator(AccelerateInterpolator())
            .withEndAction(DeferredAction(this, target, incoming, 2)).start()
    }

    override fun attachBaseContext(base: Context) {
        // Wraps the base context with the locale from AppSettings before any resources are read.
        super.attachBaseContext(AppSettings.wrapLocale(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars: the window API on API level R and later, the
        // no-limits flag before that. The toolbar's insets listener below handles the insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        window.statusBarColor = Color.TRANSPARENT
        // Keeps the status bar icons light-colored over the transparent bar.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        binding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbar, BrowseActivityListener(this))
        // Both adapters share rows. BrowseAdapter wraps rowAdapter and is the adapter the
        // RecyclerView displays.
        rowAdapter = BrowseRowsAdapter(rows, Callback(1, this))
        browseAdapter = BrowseAdapter(this, rowAdapter)
        binding.rowsRecycler.layoutManager = LinearLayoutManager(this)
        binding.rowsRecycler.setHasFixedSize(true)
        // The list has no item animator, a fixed size and six cached off-screen item views.
        binding.rowsRecycler.itemAnimator = null
        binding.rowsRecycler.setItemViewCacheSize(6)
        binding.rowsRecycler.adapter = browseAdapter
        browseAdapter!!.recyclerView = binding.rowsRecycler
        // Posted so that it runs after the toolbar has been attached and laid out.
        binding.toolbar.post(ToolbarPostAction(this, 0))
        binding.toolbar.setNavigationOnClickListener(BrowseClickListener(this, 5))
        // A semi-transparent dark background. The scroll listener gets the same drawable instance,
        // so changes it makes show on the toolbar.
        val toolbarBackground = ColorDrawable(Color.argb(96, 14, 14, 16))
        binding.toolbar.background = toolbarBackground
        binding.rowsRecycler.addOnScrollListener(ToolbarScrollListener(this, toolbarBackground))
        binding.searchIcon.setOnClickListener(BrowseClickListener(this, 6))
        binding.searchBack.setOnClickListener(BrowseClickListener(this, 7))
        binding.searchInput.setOnEditorActionListener(SearchActionListener())
        binding.navView.setNavigationItemSelectedListener(BrowseActivityListener(this))
        binding.loadingBar.visibility = View.VISIBLE
        // The home rows are added later in this same onCreate call, before the first frame is
        // drawn.
        lifecycleScope.launch(block = InitialLoadTask(this, null))
        invokeLoadHome(true)
        // The returned jobs are not kept; preloading continues in the background.
        loadAllRows()
        // Until the first-launch dialog has been confirmed once, it is shown instead of the
        // changelog. Later creations, in this process or a later one, check the changelog.
        if (firstLaunchDone || AppSettings.prefs(this).getBoolean("first_launch_seen", false)) {
            showChangelogIfUpdated()
        } else {
            // Within this process the dialog is not shown again on recreation; first_launch_seen
            // is not written here.
            firstLaunchDone = true
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.first_launch_title)
            builder.setMessage(R.string.first_launch_body)
            val withButton = builder.setPositiveButton(R.string.first_launch_ok, DialogClickHandler(0, this))
            // The dialog cannot be cancelled, so only its button closes it.
            withButton.setCancelable(false)
            withButton.show()
        }
        // Runs only on a fresh start, not on recreation from saved state.
        if (savedInstanceState == null) onFreshLaunch(this, false)
        binding.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.selvania_red))
        val density = resources.displayMetrics.density
        // The refresh spinner starts at 72 dp and pulls to 128 dp, which is 144 and 256 px at
        // density 2.0.
        binding.swipeRefresh.setProgressViewOffset(false, (72 * density).toInt(), (128 * density).toInt())
        binding.swipeRefresh.setOnRefreshListener(BrowseActivityListener(this))
        // Registered on a shared listener list. onDestroy removes this same reference, so the
        // store stops holding the activity once it is destroyed.
        MyListStore.listeners.add(myListListenerRef)
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this, 1))
        setCurrentTabHighlight("home")
        // Listener codes 0 to 4 are bound here in order to the home, movies, TV, My List and
        // settings tabs.
        binding.tabHome.setOnClickListener(BrowseClickListener(this, 0))
        binding.tabMovies.setOnClickListener(BrowseClickListener(this, 1))
        binding.tabTv.setOnClickListener(BrowseClickListener(this, 2))
        binding.tabMyList.setOnClickListener(BrowseClickListener(this, 3))
        binding.tabSettings.setOnClickListener(BrowseClickListener(this, 4))
    }

    override fun onDestroy() {
        MyListStore.listeners.remove(myListListenerRef)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Closes the drawer and resets the checked navigation item on every return, ignoring any
        // failure.
        try { binding.drawerLayout.closeDrawers() } catch (_: Throwable) {}
        try { binding.navView.setCheckedItem(R.id.nav_home) } catch (_: Throwable) {}
        // Refreshes My List on every return, since it can change while another screen is open.
        refreshMyListRow()
        val prefs = applicationContext.getSharedPreferences("selvania_prefs", 0)
        val curMeta = prefs.getBoolean("show_poster_meta", true)
        val prevMeta = lastShowPosterMeta
        // Only a change since the last resume triggers this. Example: true last time and false now
        // drops the cached views of every row with items across all tabs, then rebinds every
        // adapter position.
        if (prevMeta != null && prevMeta != curMeta) {
            // Drop cached row views so posters are rebound with the new meta setting
            for (row in rows + homeRowCache + movieRowCache + tvRowCache) {
                if (row.items.isNotEmpty()) row.cachedView = null
            }
            rowAdapter.notifyItemRangeChanged(0, rowAdapter.rows.size)
        }
        lastShowPosterMeta = curMeta
        // Restores the highlight for whichever tab is current.
        setCurrentTabHighlight(currentTab)
    }
}
