package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import org.selvania.player.R

/** A poster in a row (layout item_poster): the image, the title, and the rating and year strip. */
class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val posterView: ImageView = ViewCompat.requireViewById(view, R.id.posterImage)
    @JvmField val titleView: TextView = ViewCompat.requireViewById(view, R.id.posterTitle)
    @JvmField val metaView: View = ViewCompat.requireViewById(view, R.id.posterMeta)
    @JvmField val ratingView: TextView = ViewCompat.requireViewById(view, R.id.posterRating)
    @JvmField val yearView: TextView = ViewCompat.requireViewById(view, R.id.posterYear)

    /** The poster load in flight for this holder. */
    @JvmField var job: Job? = null
}

/** A poster in a grid (layout item_grid_movie). */
class AdapterItem(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val poster: ImageView = ViewCompat.requireViewById(view, R.id.gridPoster)
    @JvmField val title: TextView = ViewCompat.requireViewById(view, R.id.gridTitle)
    @JvmField val badge: View? = view.findViewById(R.id.gridMeta)
    @JvmField val rating: TextView? = view.findViewById(R.id.gridRating)
    @JvmField val year: TextView? = view.findViewById(R.id.gridYear)
    @JvmField var job: Job? = null
}
