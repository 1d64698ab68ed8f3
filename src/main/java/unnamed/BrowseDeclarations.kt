package unnamed

import android.view.View

// Declared with just the members ClickDispatcher reads; the home and detail screens' issues fill them.

class DetailResult(@JvmField val seasonCount: Int)

class ListAdapter(@JvmField val view: View)
