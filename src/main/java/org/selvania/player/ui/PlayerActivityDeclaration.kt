package org.selvania.player.ui

import android.view.GestureDetector
import java.lang.ref.WeakReference

import unnamed.BaseActivity
import unnamed.GestureMode
import unnamed.MediaPlayerCore
import unnamed.PlayerBinding
import unnamed.RemoteSession
import unnamed.SourceEntry
import unnamed.TaskHandle

// Declared with just the members the launcher's dispatchers and TouchHandler read, until the player's own issue merges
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
    @JvmField var currentMedia: Any? = null
    @JvmField var statusFormat = ""
    @JvmField var resumePosition = 0L
    var gestureDetector = GestureDetector(this, GestureDetector.SimpleOnGestureListener())
    var gesturesLocked = false
    var touchStartX = 0f
    var touchStartY = 0f
    var touchInEdgeZone = false
    var gestureMode = GestureMode.NONE
    var brightnessLevel = 0.5f
    var volumeLevel = 0
    var maxVolume = 15

    fun showLoading(visible: Boolean) = Unit
    fun isCasting(): Boolean = false
    fun getCastSession(): RemoteSession? = null
    fun resetPlayer() = Unit
    fun playSource(index: Int) = Unit
    fun showGestureIndicator(text: String, brightness: Boolean, icon: Int) = Unit
    fun addExternalSubtitle(url: String, name: String, language: String) = Unit

    companion object {
        @JvmField var instanceRef: WeakReference<PlayerActivity>? = null
        @JvmStatic fun languageFor(name: String) = ""
    }
}
