package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.selvania.player.R

/** One home row on screen: its title, "see all", and its posters or its prebuilt strip. */
class BrowseRowHolder(@JvmField val view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val title: TextView = ViewCompat.requireViewById(view, R.id.rowTitle)
    @JvmField val seeAll: View = ViewCompat.requireViewById(view, R.id.rowSeeAll)
    @JvmField val content: FrameLayout = ViewCompat.requireViewById(view, R.id.rowContent)
    @JvmField val posters: RecyclerView = ViewCompat.requireViewById(view, R.id.rowPosters)

    /** The row bound to this holder. */
    @JvmField var row: ResultsHolder? = null
}

/** The home rows: each shows its prebuilt strip, or its items in a poster list that pages on. */
class BrowseRowsAdapter(@JvmField val rows: List<ResultsHolder>, private val callback: Callback) :
    RecyclerView.Adapter<BrowseRowHolder>() {

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrowseRowHolder {
        val holder = BrowseRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_browse_row, parent, false))
        holder.posters.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        return holder
    }

    override fun onBindViewHolder(holder: BrowseRowHolder, position: Int) = bind(holder, rows[position])

    /** Binds [row] to [holder]. */
    fun bind(holder: BrowseRowHolder, row: ResultsHolder) {
        holder.row = row
        holder.title.text = row.title
        val strip = row.cachedView
        holder.content.removeAllViews()
        if (strip != null) {
            (strip.parent as? ViewGroup)?.removeView(strip)
            holder.content.addView(strip)
            holder.posters.visibility = View.GONE
            holder.seeAll.visibility = View.GONE
        } else {
            holder.content.addView(holder.posters)
            holder.posters.visibility = View.VISIBLE
            holder.posters.adapter = MovieListAdapter(row.items, callback)
            holder.seeAll.visibility = View.VISIBLE
            holder.seeAll.setOnClickListener(ClickDispatcher(holder, 6, row))
        }
    }

    /** Redraws every row after the list was rebuilt. */
    fun refresh() = notifyDataSetChanged()
}
