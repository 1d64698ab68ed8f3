package org.selvania.player.ui

import androidx.viewpager2.widget.ViewPager2

import unnamed.BaseActivity

// Declared with just the members the dispatchers read; the My List screen's issue fills it.
class MyListActivity : BaseActivity() {
    @JvmField var sortIndex = 0
    @JvmField var selectionMode = false
    @JvmField val selectedKeys = LinkedHashSet<String>()
    @JvmField var viewPager: ViewPager2? = null
    @JvmField var onItemClick: (Any?) -> Unit = {}

    fun refresh() = Unit
}
