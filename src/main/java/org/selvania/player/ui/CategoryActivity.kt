package org.selvania.player.ui

import androidx.recyclerview.widget.RecyclerView

import unnamed.BaseActivity

// Declared with just the members the dispatchers read; the "see all" screen's issue fills it.
class CategoryActivity : BaseActivity() {
    @JvmField var sortIndex = 0
    @JvmField var recyclerView: RecyclerView? = null

    fun refresh() = Unit
}
