package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import org.selvania.player.R
import org.selvania.player.ui.SearchActivity

/** A suggestion under the search field: a past query or a matching title. */
class SearchSuggestion(@JvmField val text: String, @JvmField val fromHistory: Boolean)

/** Past queries, newest first, in `selvania_search_history` / `queries` joined with \u0001. */
object SearchUtils {
    @JvmStatic
    fun loadHistory(context: Context): List<String> =
        context.getSharedPreferences("selvania_search_history", Context.MODE_PRIVATE).getString("queries", "")!!
            .split("\u0001").filter { it.isNotBlank() }

    /** Puts [query] first; an earlier copy, in any case, goes. */
    @JvmStatic
    fun saveQuery(context: Context, query: String) {
        val queries = listOf(query) + loadHistory(context).filter { !it.equals(query, ignoreCase = true) }
        context.getSharedPreferences("selvania_search_history", Context.MODE_PRIVATE).edit()
            .putString("queries", queries.joinToString("\u0001")).apply()
    }
}

/** Kind 5: the picked search has settled, so typing brings up suggestions again. */
class SearchDelay(private val kind: Int) : Runnable {
    override fun run() {
        ActivityLauncher.searchDone = false
    }
}

/** The suggestion list: a tap runs the suggestion, the cross takes a past query out of the history. */
class SuggestionAdapter(private val activity: SearchActivity) : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = ViewCompat.requireViewById(view, R.id.suggestionText)
        val remove: View = ViewCompat.requireViewById(view, R.id.suggestionRemove)
    }

    override fun getItemCount() = activity.suggestions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val suggestion = activity.suggestions[position]
        holder.text.text = suggestion.text
        holder.itemView.setOnClickListener { SearchSuggestionHandler(activity, 1).invoke(suggestion) }
        holder.remove.visibility = if (suggestion.fromHistory) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener { SearchSuggestionHandler(activity, 2).invoke(suggestion) }
    }
}
