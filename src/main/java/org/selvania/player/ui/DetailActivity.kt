package org.selvania.player.ui

import unnamed.BaseActivity
import unnamed.DetailBinding
import unnamed.DetailResult

// Declared with just the members the launcher's dispatchers read; the detail screen's issue fills it.
class DetailActivity : BaseActivity() {
    lateinit var binding: DetailBinding
    @JvmField var season = 1
    @JvmField var episode = 1
    @JvmField var details: DetailResult? = null

    companion object {
        @JvmField val CLASS_ID = 0
    }
}
