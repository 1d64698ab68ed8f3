package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Shows or hides views depending on whether they contain the typed text
 * (case-insensitive), parameterised by [mode]:
 *
 * mode 0: [items] are TextViews, matched on their own text.
 * other modes: [items] are [NamedValue] entries pairing a label with the
 * view to show or hide; an empty query shows all of them.
 */
internal class FilterTextWatcher(
    private val mode: Int,
    private val items: ArrayList<*>,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                val q = editable.toString().lowercase()
                items.forEach { v1 ->
                    val v = v1 as TextView
                    v.visibility = if (v.text.toString().lowercase().contains(q)) View.VISIBLE else View.GONE
                }
            }
            1 -> {
                val q = editable?.toString()?.lowercase() ?: ""
                items.forEach { o1 ->
                    val wc = o1 as NamedValue
                    val k = wc.name as String; val v = wc.value as View
                    v.visibility = if (q.isEmpty() || k.contains(q)) View.VISIBLE else View.GONE
                }
            }
            else -> {
                val q = editable?.toString()?.lowercase() ?: ""
                items.forEach { o1 ->
                    val wc = o1 as NamedValue
                    val k = wc.name as String; val v = wc.value as View
                    v.visibility = if (q.isEmpty() || k.contains(q)) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
