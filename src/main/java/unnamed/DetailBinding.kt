/*
 * Gives the detail screen typed access to its views. The companion's inflate builds the layout and
 * hands its root to the private constructor, which looks up every view by id once, in declaration
 * order. Callers read the fields afterwards instead of searching the tree.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import org.selvania.player.R

/** View binding of layout activity_detail. */
class DetailBinding private constructor(@JvmField val root: View) {
    /**
     * requireViewById throws IllegalArgumentException when the id is absent, so a layout lacking
     * any of these ids fails inside inflate, not at first use.
     */
    @JvmField val backdrop: ImageView = ViewCompat.requireViewById(root, R.id.backdrop)
    @JvmField val poster: ImageView = ViewCompat.requireViewById(root, R.id.poster)
    @JvmField val detailContentBody: View = ViewCompat.requireViewById(root, R.id.detailContentBody)
    @JvmField val titleText: TextView = ViewCompat.requireViewById(root, R.id.titleText)
    @JvmField val metaText: TextView = ViewCompat.requireViewById(root, R.id.metaText)
    @JvmField val ratingBadge: TextView = ViewCompat.requireViewById(root, R.id.ratingBadge)
    @JvmField val taglineText: TextView = ViewCompat.requireViewById(root, R.id.taglineText)
    @JvmField val playButton: TextView = ViewCompat.requireViewById(root, R.id.playButton)
    @JvmField val myListButton: TextView = ViewCompat.requireViewById(root, R.id.myListButton)
    @JvmField val webPlayerButton: View = ViewCompat.requireViewById(root, R.id.webPlayerButton)
    @JvmField val trailerButton: View = ViewCompat.requireViewById(root, R.id.trailerButton)
    @JvmField val seasonRow: View = ViewCompat.requireViewById(root, R.id.seasonRow)
    @JvmField val seasonButton: View = ViewCompat.requireViewById(root, R.id.seasonButton)
    @JvmField val seasonText: TextView = ViewCompat.requireViewById(root, R.id.seasonText)
    @JvmField val episodeButton: View = ViewCompat.requireViewById(root, R.id.episodeButton)
    @JvmField val episodeText: TextView = ViewCompat.requireViewById(root, R.id.episodeText)
    @JvmField val overviewText: TextView = ViewCompat.requireViewById(root, R.id.overviewText)
    @JvmField val castSection: View = ViewCompat.requireViewById(root, R.id.castSection)
    /**
     * Only the lookup happens here; the caller must give this list, like similarList, a layout
     * manager and an adapter before it shows items.
     */
    @JvmField val castList: RecyclerView = ViewCompat.requireViewById(root, R.id.castList)
    @JvmField val similarSection: View = ViewCompat.requireViewById(root, R.id.similarSection)
    @JvmField val similarList: RecyclerView = ViewCompat.requireViewById(root, R.id.similarList)

    companion object {
        // Inflates with a null parent and attachToRoot false, so the root's XML layout params are
        // dropped and the caller must attach root itself, for example through setContentView.
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = DetailBinding(inflater.inflate(R.layout.activity_detail, null, false))
    }
}
