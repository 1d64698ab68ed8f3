/*
 * Declares media3 analytics, DRM and media source listener types, emoji2 font loading handles,
 * surface sync helpers, track selection rows, time bar and drawer scrim fields, fast scroller
 * state and an audio release registry, each with a few members. Apart from Conditions.checkState
 * and n2.c, every method body here does nothing, returns null or false, or returns a newly made
 * object, whatever it is passed. State lives in public @JvmField fields that callers read and
 * write directly; nothing here keeps those fields consistent with each other.
 */
package unnamed

import android.content.Context
import android.view.AttachedSurfaceControl
import android.view.SurfaceControl
import com.google.common.collect.ImmutableList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor

// Declared with just the members that the library-copy kinds of DeferredAction and
// LongPressClickListener read (media3 analytics and track selection, emoji2 font loading, surface
// sync). No code constructs those kinds: these names only let the files that hold the app's own
// kinds compile.

object Utils {
    /**
     * Returns null for every context, so a caller that checks the result finds no font provider.
     */
    @JvmStatic fun findFontProvider(context: Context): FontProviderHandle? = null
}

class Payload
class Priority
class EventTimeInfo
class DecoderReuseInfo
class PeriodInfo
class LoadData
class ListenerInvocation(time: EventTimeInfo, event: Event?, reuse: DecoderReuseInfo?, kind: Int)
interface PlayerState
/**
 * getTimeline gives null, so code that reads the timeline through a PlayerCore gets none.
 */
class PlayerCore(@JvmField val analytics: AnalyticsHub) : PlayerState { fun getTimeline(): Any? = null }
class PlayerListener(@JvmField val player: PlayerCore)
class FormatEventDispatcher(@JvmField val listener: PlayerListener)
/**
 * Both sendEvent overloads and onDrmError drop their arguments. createEventTime and
 * readingEventTime hand back a new object on each call.
 */
class AnalyticsHub(@JvmField val player: PlayerState, @JvmField val periodQueue: PeriodQueueTracker) : AnalyticsDispatcher {
    fun createEventTime() = EventTimeInfo()
    override fun readingEventTime() = EventTimeStamp()
    override fun sendEvent(time: EventTimeStamp, id: Int, invocation: EventInvocation) = Unit
    fun sendEvent(time: EventTimeInfo, id: Int, invocation: ListenerInvocation) = Unit
    fun onDrmError(windowIndex: Int, id: EventIdentity?, error: Exception?) = Unit
}
class PeriodQueueTracker {
    @JvmField var queue: Any? = null
    @JvmField var playingId: Any? = null
    @JvmField var readingId: Any? = null
    @JvmField var currentId: Any? = null
    @JvmField var period: Any? = null
    fun update(timeline: Any?) = Unit
    companion object {
        /**
         * Returns null for any player, queue and period, so no current period is found through it.
         */
        @JvmStatic fun findCurrent(player: PlayerState, queue: ImmutableList<*>, playing: EventIdentity?, period: PeriodInfo?): EventIdentity? = null
    }
}
class PeriodIdList : ArrayList<EventIdentity>()
interface PlaylistSource { fun getPeriodIds(): PeriodIdList }
class PlaylistListener(@JvmField val collector: AnalyticsHub)
class DrmListenerList(@JvmField val listeners: CopyOnWriteArrayList<Any?>, @JvmField val windowIndex: Int, @JvmField val mediaPeriodId: EventIdentity?) {
    /**
     * periodId is set from mediaPeriodId at construction and holds the same value; both are val,
     * so they cannot drift apart.
     */
    @JvmField val periodId = mediaPeriodId
}
interface DrmEventListener {
    fun onDrmError(windowIndex: Int, id: EventIdentity?, error: Exception?)
    fun onDrmKeysLoaded(windowIndex: Int, id: EventIdentity?)
    fun onDrmKeysRestored(windowIndex: Int, id: EventIdentity?)
    fun onDrmKeysRemoved(windowIndex: Int, id: EventIdentity?)
    fun onDrmSessionReleased(windowIndex: Int, id: EventIdentity?)
}
class EventTarget(@JvmField val windowIndex: Int, @JvmField val periodId: Any?)
interface MediaSourceListener {
    fun onDownstreamData(windowIndex: Int, id: EventIdentity?, data: LoadData?)
    fun onTimelineChanged(source: MediaSourceBase, timeline: PlayerTimeline)
}
class HandlerTask(@JvmField val owner: Any?)
class SourceEventHub(@JvmField val collector: Any?)
interface LoadCallback { fun onFailed(error: Throwable?) }
class LoadCallbackAdapter(callback: LoadCallback, executor: ThreadPoolExecutor)
class FontProviderHandle(@JvmField val loader: Any?)
interface FontLoader { fun load(callback: LoadCallbackAdapter) }
abstract class FontLoaderImpl : FontLoader {
    /**
     * lock is a plain object to synchronize on. executor starts null until a caller assigns it.
     */
    @JvmField val lock = Any()
    @JvmField var executor: ThreadPoolExecutor? = null
}
class SimpleTask(kind: Int)
/**
 * add returns false for every control and task and records nothing.
 */
class SyncGroup { fun add(control: AttachedSurfaceControl, task: SimpleTask) = false }
class SurfaceSyncHelper { @JvmField var syncGroup: SyncGroup? = null }
object SyncGroups { @JvmStatic fun create() = SyncGroup() }
/**
 * Throws IllegalStateException when state is false, through Kotlin's check.
 */
object Conditions { @JvmStatic fun checkState(state: Boolean) = check(state) }
/**
 * Makes a new, empty SurfaceControl.Transaction on each call. applyOnDraw below takes one and does
 * nothing with it.
 */
object TransactionFactory { @JvmStatic fun newTransaction() = SurfaceControl.Transaction() }
object SurfaceCompat { @JvmStatic fun applyOnDraw(control: AttachedSurfaceControl, transaction: SurfaceControl.Transaction) = Unit }

// LongPressClickListener kind 1 (media3 track selection row) and its default kind (a tile list).
open class Holder { open fun supports(command: Int) = false }
class MediaItemBuilder
/**
 * setListener and add discard their arguments. build returns a new MediaItemBuilder, not the one
 * passed in.
 */
class PlaylistBuilder(items: MediaItemBuilder) {
    fun setListener(listener: ListenerWrapper) = Unit
    fun add(kind: Int, disabled: Boolean) = Unit
    fun build() = MediaItemBuilder()
}
/**
 * Inherits Holder.supports, which answers false for every command unless a subclass overrides it.
 */
abstract class MediaPlayer2 : Holder() {
    abstract fun getPlaylist(): MediaItemBuilder
    abstract fun setPlaylist(items: MediaItemBuilder)
}
class SourceKind(@JvmField val kind: Int)
/**
 * The private constructor lets each public one fill exactly one of source and item, leaving the
 * other null.
 */
class ActionEntry private constructor(@JvmField val source: SourceKind?, @JvmField val item: MenuProviderItem?) {
    constructor(source: SourceKind) : this(source, null)
    constructor(item: MenuProviderItem) : this(null, item)
}
class ActionItem(@JvmField val ordinal: List<Int>, @JvmField val entry: ActionEntry, @JvmField val action: Int)
interface ItemListener
class ListenerWrapper(listener: ItemListener, items: ImmutableList<*>)
class DialogHolder(@JvmField val dialog: android.app.Dialog)
abstract class ActivityHost(@JvmField val dialogRef: DialogHolder) { abstract fun startAction(action: Int) }
class TileHolder(view: android.view.View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)
class ListPresenter(@JvmField val listener: Dispatcher)

// AnimationUpdateHandler's library-copy kinds (media3 time bar, drawer scrim, material).
abstract class ProgressBarView(context: Context) : android.view.View(context) {
    /**
     * bounds and animator are val, so each view keeps the same Rect and ValueAnimator it was
     * created with.
     */
    @JvmField var progress = 0f
    @JvmField val bounds = android.graphics.Rect()
    @JvmField val animator = android.animation.ValueAnimator()
    @JvmField var showing = false
    @JvmField var alpha = 0f
}
/**
 * c returns start whatever range and fraction are; for example, c(r, 0.5f, 5) gives 5.
 */
object n2 { @JvmStatic fun c(range: Any?, fraction: Float, start: Int) = start }
/** material DrawerLayoutUtils' scrim: DEFAULT_SCRIM_ALPHA is the alpha of its default scrim colour 0x99000000. */
object DrawerScrim { @JvmField val DEFAULT_SCRIM_ALPHA: Int = 0x99 }
class mj(@JvmField val d: android.view.View)
class pV(@JvmField val A: android.view.View)
class ZN(@JvmField val n: Any?)

// RecyclerScrollHandler kind 1 (recyclerview's fast scroller).
abstract class FastScroller(@JvmField val recyclerView: androidx.recyclerview.widget.RecyclerView) {
    /**
     * The sizes, centers, flags and state all start at 0 or false until a caller sets them;
     * setState is the one method a subclass must supply.
     */
    @JvmField var scrollbarMinimumRange = 0
    @JvmField var recyclerViewWidth = 0
    @JvmField var recyclerViewHeight = 0
    @JvmField var verticalThumbHeight = 0
    @JvmField var verticalThumbCenterY = 0
    @JvmField var horizontalThumbWidth = 0
    @JvmField var horizontalThumbCenterX = 0
    @JvmField var needVerticalScrollbar = false
    @JvmField var needHorizontalScrollbar = false
    @JvmField var state = 0
    abstract fun setState(state: Int)
}

/** media3's asynchronous AudioTrack release (PlayerTaskRunnable kind 1), which nothing starts. */
interface ReleaseListener
class ReleaseToken
/**
 * run does nothing, so running a ReleaseTask leaves its listener and token untouched.
 */
class ReleaseTask(@JvmField val listener: ReleaseListener, @JvmField val kind: Int, @JvmField val token: ReleaseToken?) : Runnable {
    override fun run() = Unit
}
object AudioReleaseRegistry {
    /**
     * releaseLock is an object to synchronize on. pendingReleaseCount starts at 0 and
     * releaseExecutor at null, and nothing here changes them.
     */
    @JvmField val releaseLock = Any()
    @JvmField var pendingReleaseCount = 0
    @JvmField var releaseExecutor: java.util.concurrent.ExecutorService? = null
}
