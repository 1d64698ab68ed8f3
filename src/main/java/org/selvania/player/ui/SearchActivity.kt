package org.selvania.player.ui

import unnamed.BaseActivity

// Declared with just the member the dispatchers call; the search screen's issue fills it.
class SearchActivity : BaseActivity() {
    fun showSuggestions(query: String) = Unit
}
