package org.selvania.player.ui

import unnamed.BaseActivity

// Declared with just the members the launcher's dispatchers read; the settings issue fills it.
class SettingsActivity : BaseActivity() {
    fun refreshScreen() = recreate()
    fun updateSummaries() = Unit
    fun updateLayout() = Unit

    companion object {
        const val INIT_FLAG = 0
        @JvmField val CLASS_ID = 0
        @JvmField val FLAGS = 0
    }
}
