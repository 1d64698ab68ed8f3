package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import org.selvania.player.R
import org.selvania.player.ui.MyListActivity
import org.selvania.player.ui.PlayerActivity
import org.selvania.player.ui.SpotlightView

/** A dialog's reference, set once the dialog is built, for the rows that close it. */
class DialogRef(kind: Int) {
    @JvmField var value: Any? = null
}

/**
 * A poster list's tap, run later with its item ([owner] is the list): kind 2 the search grid,
 * 3 and 6 the row posters, 7 a tile list. Kind 4 is the row poster's long press ([owner] is its holder).
 * Kind 5 shows the player's subtitle offset in seconds ([owner] is the sync dialog's text, [item] the player).
 */
class WrappedCallback(private val owner: Any, private val kind: Int, private val item: Any) :
    () -> Unit, View.OnLongClickListener {
    override fun invoke() {
        when (kind) {
            2 -> (owner as MovieGridAdapter).listener.dispatch(item as TmdbMovie)
            3 -> ((owner as MovieListAdapter).callback as Callback).invoke(item)
            5 -> (owner as TextView).text = (item as PlayerActivity).getString(R.string.subtitle_sync_offset_fmt, item.subtitleOffsetMs / 1000.0)
            6 -> ((owner as MovieListAdapter).callback as Dispatcher).dispatch(item as TmdbMovie)
            else -> (owner as ListPresenter).listener.dispatch(item as TmdbMovie)
        }
    }

    override fun onLongClick(view: View): Boolean {
        DelayedAction(view.context, item as TmdbMovie, kind).invoke()
        return true
    }
}

/** A poster's long press: the title goes into My List, or out of it when it was there. */
class DelayedAction(private val context: Context, private val item: TmdbMovie, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val entries = MyListStore.load(context).toMutableList()
        val removed = entries.removeAll { it.id == item.movieId && it.mediaType == item.mediaType }
        if (!removed) {
            entries.add(0, ListEntry(item.movieId, item.mediaType, item.title, item.getReleaseYear(),
                item.voteAverage, item.posterPath, item.backdropPath))
        }
        MyListStore.save(context, entries)
        MyListStore.notifyListeners()
        Toast.makeText(context, if (removed) R.string.mylist_removed else R.string.mylist_added, Toast.LENGTH_SHORT).show()
    }
}

/** Long press of a card: kinds 0 and 4 a poster (holder, context, item), kind 1 a My List card (holder, activity, adapter). */
class ItemLongClickListener(private val holder: Any, private val second: Any, private val third: Any, private val kind: Int) :
    View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        if (kind != 1) {
            DelayedAction(second as Context, third as TmdbMovie, kind).invoke()
            return true
        }
        // My List: a long press starts selecting, with this card selected.
        val activity = second as MyListActivity
        val adapter = third as MovieListAdapter
        val position = (holder as MediaGridHolder).bindingAdapterPosition
        if (position == -1) return false
        val item = adapter.items[position] as TmdbMovie
        if (!activity.selectionMode) activity.startSelection()
        activity.selectedKeys.add(item.movieId.toString() + "_" + item.mediaType)
        activity.updateSelectionTitle()
        adapter.notifyDataSetChanged()
        return true
    }
}

/**
 * The one-time tip on the first tap of a poster: the poster is lit up in a dimmed screen, with a
 * card that tells of the long press. OK opens the title; a long press on the screen tries it.
 */
object LongPressHelper {
    @JvmStatic
    fun show(activity: Activity, target: View, onOpen: () -> Unit, onLongPress: () -> Unit): Boolean {
        AppSettings.prefs(activity).edit().putBoolean("long_press_discovered", true).apply()
        val parent = activity.window.decorView as ViewGroup
        val density = activity.resources.displayMetrics.density
        val overlay = SpotlightView(activity, null)
        val at = IntArray(2)
        target.getLocationInWindow(at)
        overlay.targetRect.set(at[0].toFloat(), at[1].toFloat(), (at[0] + target.width).toFloat(), (at[1] + target.height).toFloat())
        overlay.cornerRadius = 10 * density
        val pad = (16 * density).toInt()
        val card = LinearLayout(activity)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(pad, pad, pad, pad)
        card.setBackgroundResource(R.drawable.card_bg)
        val text = TextView(activity)
        text.setText(R.string.long_press_hint)
        text.setTextColor(Color.WHITE)
        card.addView(text)
        val ok = Button(activity)
        ok.setText(R.string.ok)
        ok.setOnClickListener { DeferredAction(parent, overlay, onOpen).run() }
        card.addView(ok)
        overlay.addView(card, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        overlay.setOnLongClickListener { DeferredAction(parent, overlay, onLongPress).run(); true }
        parent.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        card.post(SpotlightPositioner(parent, card, overlay.targetRect, density, overlay))
        overlay.pulseAnimator.start()
        return true
    }
}
