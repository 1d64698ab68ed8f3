package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.selvania.player.ui.BrowseActivity
import org.selvania.player.ui.WebPlayerActivity
import org.selvania.player.ui.CategoryActivity
import org.selvania.player.ui.PlayerActivity

/** Hands a picked title on. */
fun interface Dispatcher {
    fun dispatch(item: TmdbMovie)
}

/** What a tap on a poster does; kind 1 opens the title's detail screen from Browse, kind 6 loads a subtitle picked in the player. */
class Callback(private val kind: Int, private val target: Any) : Dispatcher, (Any?) -> Unit {
    override fun dispatch(item: TmdbMovie) = invoke(item)

    override fun invoke(item: Any?) {
        if (kind == 1) (target as BrowseActivity).openDetail(item as TmdbMovie)
        if (kind == 6) (target as PlayerActivity).loadPickedSubtitle(item as SubtitleTrack)
    }
}

/** Kind 0: My List changed, so Browse redraws its My List row. */
class BrowseListener(private val kind: Int, private val activity: BrowseActivity) : () -> Unit {
    override fun invoke() {
        if (kind == 0) activity.refreshMyListRow()
    }
}

/** A network or company tile: opens the "see all" grid of its titles. */
class LogoClickListener(
    private val activity: BrowseActivity,
    private val type: String,
    private val name: String,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(activity, CategoryActivity::class.java)
        intent.putExtra("kind", type)
        intent.putExtra("title", name)
        intent.putExtra("genre_id", id)
        ActivityLauncher.start(activity, intent)
    }
}

/**
 * Kind 11, the web player: back leaves full-screen video, then goes back in the page, then leaves.
 * Other kinds, Home: back closes the drawer, then the search bar, then returns to Home, then leaves.
 */
class BackPressCallback(private val target: Activity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (kind == 11) {
            val web = target as WebPlayerActivity
            when {
                web.customView != null -> web.chromeClient.onHideCustomView()
                web.webView.canGoBack() -> web.webView.goBack()
                else -> web.finish()
            }
            return
        }
        val activity = target as BrowseActivity
        val b = activity.binding
        when {
            b.drawerLayout.isDrawerOpen(GravityCompat.START) -> b.drawerLayout.closeDrawers()
            b.searchBar.visibility == View.VISIBLE -> b.searchBack.performClick()
            activity.currentTab != "home" -> b.tabHome.performClick()
            else -> activity.finish()
        }
    }
}

/** Darkens the translucent toolbar as the list scrolls down. */
class ToolbarScrollListener(private val activity: BrowseActivity, private val background: ColorDrawable) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val offset = recyclerView.computeVerticalScrollOffset()
        background.alpha = (96 + offset).coerceAtMost(255)
    }
}

/** Kind 0: the list starts below the toolbar, once the toolbar is measured. */
class ToolbarPostAction(private val activity: BrowseActivity, private val kind: Int) : Runnable {
    override fun run() {
        val list = activity.binding.rowsRecycler
        list.setPadding(list.paddingLeft, activity.binding.toolbar.height, list.paddingRight, list.paddingBottom)
    }
}

/** Redraws rows from [start] once their items arrived. */
class NotifyRowRunnable(private val start: Int, private val count: Int, private val activity: BrowseActivity) : Runnable {
    override fun run() = activity.rowAdapter.notifyItemRangeChanged(start, count)
}

/** Kind 2: the refreshed rows are shown; the rest of them load. */
class RowsEndAction(private val activity: BrowseActivity, private val kind: Int) : Runnable {
    override fun run() = activity.onRowsShown()
}

/** Unused state holder of the home screen. */
class BrowseState

/** Press feedback for tiles. */
object PressFeedback {
    @JvmStatic
    fun attach(view: View) = view.setOnTouchListener(TouchHandler(1, view))
}

object Animations {
    @JvmStatic
    fun applyDuration(animator: ViewPropertyAnimator, view: View, millis: Long): ViewPropertyAnimator =
        animator.setDuration(millis)
}

fun ViewPropertyAnimator.withDuration(view: View, millis: Long) = Animations.applyDuration(this, view, millis)

/** The featured title of a list: the best rated, then the most voted. */
object ItemComparators {
    @JvmField
    val featured: Comparator<TmdbMovie> = compareBy<TmdbMovie> { it.voteAverage }.thenBy { it.voteCount }
}

/** The update check: silent on a fresh launch of Home, manual from Settings. */
fun onFreshLaunch(activity: BaseActivity, manual: Boolean) {
    activity.lifecycleScope.launch { UpdateResultHandler(activity, manual, null).handle() }
}

// Row loaders.
fun RowCallback(activity: BrowseActivity, key: String, id: Int, ids: MutableSet<String>, unused: Any?) =
    PageLoader { page -> CategoryPager(activity, key, id, ids).loadPage(page) }

fun NetworkRowLoader(unused: Any?) = PageLoader { emptyList() }

fun CompanyRowLoader(unused: Any?) = PageLoader { emptyList() }

fun SearchLoader(unused: Any?) = PageLoader { emptyList() }

fun MyListLoader(items: List<TmdbMovie>, unused: Any?) = PageLoader { page -> if (page == 1) items else emptyList() }

// Coroutine bodies the home screen launches.
fun InitialLoadTask(activity: BrowseActivity, unused: Any?): suspend CoroutineScope.() -> Unit =
    { activity.loadBrowseContent(this) }

fun RowPreloadTask(unused: Any?, row: ResultsHolder, activity: BrowseActivity): suspend CoroutineScope.() -> Unit =
    { RowLoader(row, activity).load() }

fun NoPosterTask(unused: Any?): suspend CoroutineScope.() -> Unit = {}

fun ItemOpenedTask(item: TmdbMovie, unused: Any?): suspend CoroutineScope.() -> Unit = { CoverImageLoader(item)() }

/** The inline search: fills the search row on top of the list. */
fun SearchRequest(unused: Any?, query: String, activity: BrowseActivity): suspend CoroutineScope.() -> List<TmdbMovie> = {
    val found = multiSearchCoroutine(query, 1)
    withContext(Dispatchers.Main) {
        val row = activity.searchRow
        row.items.clear()
        row.items.addAll(found)
        row.loaded = true
        if (activity.rows.firstOrNull() !== row) {
            activity.rows.add(0, row)
            activity.rowAdapter.notifyItemInserted(0)
        } else {
            activity.rowAdapter.notifyItemChanged(0)
        }
    }
    found
}

/** The search key of the inline search field. */
class SearchActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: android.view.KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        val activity = ActivityLauncher.findActivity(view.context) as BrowseActivity
        val query = view.text.toString().trim()
        if (query.isNotEmpty()) activity.lifecycleScope.launch { activity.search(query) }
        return true
    }
}

/** Downloads and decodes an image; null on any failure. */
fun downloadBitmap(url: String) = UrlStreamFetcher(url, null).invoke(null, null) as Bitmap?

// Members of the home screen that its helpers call.
fun BrowseActivity.loadTab(tab: String) = setCurrentTabHighlight(tab)

/** Downloads a backdrop into the backdrop cache (tvByKey). */
suspend fun BrowseActivity.loadBackdrop(url: String) {
    decodeHeroBackdrop(url)?.let { bitmap -> withContext(Dispatchers.Main) { tvByKey[url] = bitmap } }
}

suspend fun decodeHeroBackdrop(url: String): Bitmap? = withContext(Dispatchers.IO) { downloadBitmap(url) }

suspend fun BrowseActivity.loadRecent() = Unit

suspend fun BrowseActivity.invokeAll(jobs: List<kotlinx.coroutines.Job>) = awaitJobs(ArrayList(jobs))

/** Shows the refreshed heroes and rows of every tab. */
fun BrowseActivity.showHeroContent(home: TmdbMovie?, movies: TmdbMovie?, tv: TmdbMovie?, current: TmdbMovie?) {
    if (home == null || movies == null || tv == null) return
    lifecycleScope.launch { RefreshBrowseCoroutine(this@showHeroContent, home, movies, tv, current).refresh(this) }
}

/** After a tab's rows faded in, the rows not loaded yet load. */
fun BrowseActivity.onRowsShown() {
    loadAllRows()
}
