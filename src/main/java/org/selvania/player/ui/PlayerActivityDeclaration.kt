package org.selvania.player.ui

import java.lang.ref.WeakReference

import unnamed.BaseActivity
import unnamed.MediaPlayerCore
import unnamed.PlayerBinding
import unnamed.RemoteSession
import unnamed.SourceEntry
import unnamed.TaskHandle

// Declared with just the members the launcher's dispatchers read, until the player's own issue merges
// PlayerActivity.kt and its pieces into the build in place of this file.
class PlayerActivity : BaseActivity() {
    lateinit var binding: PlayerBinding
    @JvmField var sources: List<SourceEntry> = emptyList()
    @JvmField var sourceSwitchCount = 0
    @JvmField var loadGeneration = 0
    @JvmField var timeoutJob: TaskHandle? = null
    @JvmField var player: MediaPlayerCore? = null
    @JvmField var currentSourceIndex = 0
    @JvmField var switchingSource = false
    @JvmField var selectedStream: Any? = null
    @JvmField var statusFormat = ""
    @JvmField var resumePosition = 0L

    fun showLoading(visible: Boolean) = Unit
    fun isCasting(): Boolean = false
    fun getCastSession(): RemoteSession? = null
    fun resetPlayer() = Unit
    fun playSource(index: Int) = Unit

    companion object {
        @JvmField var instanceRef: WeakReference<PlayerActivity>? = null
    }
}
