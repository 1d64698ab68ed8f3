package org.selvania.player.ui

import unnamed.BaseActivity

// Declared with just the members the dispatchers read, until the home screen's issue brings
// BrowseActivity.kt into the build in place of this file.
class BrowseActivity : BaseActivity() {
    fun showChangelogIfUpdated() = Unit

    companion object {
        @JvmField var firstLaunchDone = false
    }
}
