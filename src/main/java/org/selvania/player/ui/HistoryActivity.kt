package org.selvania.player.ui

import androidx.recyclerview.widget.RecyclerView

import unnamed.BaseActivity

// Declared with just the members the dispatchers read; the history screen's issue fills it.
class HistoryActivity : BaseActivity() {
    @JvmField var selected = 0
    @JvmField var selectionMode = false
    @JvmField val selectedIds = LinkedHashSet<String>()
    @JvmField var rv: RecyclerView? = null

    fun refresh() = Unit
    fun onListScrolled() = Unit
}
