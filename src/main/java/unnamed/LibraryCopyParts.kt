package unnamed

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Notification
import android.content.ClipData
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.Spanned
import android.text.StaticLayout
import android.text.method.TransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.ActionBarContextView
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.ContentViewCallback
import java.util.ArrayDeque
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.internal.connection.RealConnection
import okio.BufferedSource
import org.selvania.player.R

// The names that the okhttp, androidx and material library copies read where the real library keeps
// the member private, package-private or under another shape. Each has just what those copies call;
// nothing in the app constructs these copies.

// okhttp: CodecSource (an HTTP/1 exchange codec: its connection, the source bodies read from, and its
// state, 5 while a body is read, 6 once closed) and Headers.newBuilder.
class ConnectionCodec(@JvmField val connection: RealConnection, @JvmField val source: BufferedSource) {
    @JvmField var state = 0
}

class HeadersBuilder(capacity: Int) {
    @JvmField val namesAndValues = ArrayList<String>(capacity)
}

// ViewTagIterator: kotlin's MapBuilder state that its map-iterator role reads.
abstract class MapBuilder {
    @JvmField var modCount = 0
    @JvmField var length = 0
    @JvmField var presenceArray = IntArray(0)
    abstract fun checkIsMutable()
    abstract fun removeEntryAt(index: Int)
}

/** The platform delegate a view holds: it hands each accessibility call to its AccessibilityDelegateCompat. */
class AccessibilityDelegateAdapter(@JvmField val mCompat: AccessibilityDelegateCompat) : View.AccessibilityDelegate() {
    override fun dispatchPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) =
        mCompat.dispatchPopulateAccessibilityEvent(host, event)
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) = mCompat.onPopulateAccessibilityEvent(host, event)
    override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) = mCompat.onInitializeAccessibilityEvent(host, event)
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) =
        mCompat.onInitializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(info))
    override fun sendAccessibilityEvent(host: View, eventType: Int) = mCompat.sendAccessibilityEvent(host, eventType)
    override fun sendAccessibilityEventUnchecked(host: View, event: AccessibilityEvent) = mCompat.sendAccessibilityEventUnchecked(host, event)
    override fun onRequestSendAccessibilityEvent(host: ViewGroup, child: View, event: AccessibilityEvent) =
        mCompat.onRequestSendAccessibilityEvent(host, child, event)
    override fun performAccessibilityAction(host: View, action: Int, args: Bundle?) = mCompat.performAccessibilityAction(host, action, args)
    override fun getAccessibilityNodeProvider(host: View) = mCompat.getAccessibilityNodeProvider(host)?.provider as AccessibilityNodeProvider?
}

/** An accessibility action kept in a view's tag list: its id and the command it runs. */
class ActionCompat(private val id: Int, @JvmField val command: CommandCompat?, @JvmField val argumentClass: Class<*>?) {
    fun getId() = id
}

fun interface CommandCompat {
    fun perform(view: View, arguments: CommandArguments?): Boolean
}

/** The arguments of an accessibility command: a new one of the action's argument class, holding the action's bundle. */
abstract class CommandArguments {
    @JvmField var bundle: Bundle? = null
}

// BackCallbackCancellable: androidx.activity's back dispatcher and callback, whose queue and state are private.
class BackDispatcher {
    @JvmField val callbacks = ArrayDeque<BackCallback>()
    @JvmField var activeCallback: BackCallback? = null
}

fun interface CancelHandle {
    fun cancel()
}

class BackCallback {
    @JvmField val cancellables = CopyOnWriteArrayList<CancelHandle>()
    @JvmField var enabledChangedListener: (() -> Unit)? = null
}

// CommitGuard: the fragment back stack, whose pop operations androidx keeps package-private.
interface PendingOperation {
    fun canCommit(records: ArrayList<*>, isRecordPop: ArrayList<*>): Boolean
}

abstract class BackStackManager {
    @JvmField var primaryNavigation: NavigationHost? = null
    abstract fun popState(records: ArrayList<*>, isRecordPop: ArrayList<*>, index: Int, flags: Int): Boolean
    abstract fun popImmediate(id: Int, flags: Int): Boolean
}

interface NavigationHost {
    fun getChildManager(): BackStackManager
}

fun interface DisposeCallback {
    fun onDispose()
}

// TextViewFilterHelper: emoji2's package-private helper base, input filter and transformation wrapper.
abstract class TextViewHelper {
    abstract fun isEnabled(): Boolean
    abstract fun updateTransformation(always: Boolean)
    abstract fun setEnabled(enabled: Boolean)
    abstract fun wrapTransformation(original: TransformationMethod?): TransformationMethod?
    abstract fun updateFilters(filters: Array<InputFilter>): Array<InputFilter>
}

/** The helper's own filter on its TextView; it lets the typed text through as it is. */
class TextViewInputFilter(@JvmField val textView: TextView) : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? = null
}

/** Wraps a TransformationMethod and hands each call to it. */
class WrappingTransformationMethod(@JvmField val original: TransformationMethod?) : TransformationMethod {
    override fun getTransformation(source: CharSequence?, view: View?) = original?.getTransformation(source, view) ?: source
    override fun onFocusChanged(view: View?, text: CharSequence?, focused: Boolean, direction: Int, rect: Rect?) {
        original?.onFocusChanged(view, text, focused, direction, rect)
    }
}

// TextDirectionStrategy: appcompat's text layout helper, whose base sets no direction.
abstract class TextLayoutStrategy {
    open fun applyTextDirection(builder: StaticLayout.Builder, textView: TextView) {}
}

object ReflectionHelper {
    /** Calls [target]'s no-argument method [name], hidden or not; [default] when it cannot. */
    @JvmStatic
    fun invokeMethod(target: Any, name: String, default: Any?): Any? = try {
        val method = generateSequence<Class<*>>(target.javaClass) { it.superclass }
            .firstNotNullOf { cls -> cls.declaredMethods.firstOrNull { it.name == name && it.parameterCount == 0 } }
        method.isAccessible = true
        method.invoke(target)
    } catch (e: Exception) {
        default
    }
}

/** NotificationBuilder's platform side: a Notification.Builder filled from it. */
class NotificationCompatBuilder(@JvmField val owner: NotificationBuilder) {
    @JvmField val platformBuilder: Notification.Builder = Notification.Builder(owner.context, owner.channelId).apply {
        val flags = owner.notification.flags
        setWhen(owner.notification.`when`).setShowWhen(owner.showWhen).setLocalOnly(owner.localOnly)
        setContentTitle(owner.contentTitle).setContentText(owner.contentText).setContentIntent(owner.contentIntent)
        setNumber(owner.number).setLargeIcon(owner.largeIcon?.toIcon(owner.context))
        setOngoing(flags and Notification.FLAG_ONGOING_EVENT != 0).setAutoCancel(flags and Notification.FLAG_AUTO_CANCEL != 0)
        setOnlyAlertOnce(flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
        owner.extras?.let { setExtras(it) }
    }
}

abstract class NotificationStyle {
    @JvmField var builder: NotificationBuilder? = null
    abstract fun apply(builder: NotificationCompatBuilder)
    open fun addExtras(extras: Bundle) {}
}

// NodeIterator: androidx.arch.core's SafeIterableMap nodes, package-private there.
abstract class NodeCursor {
    abstract fun onNodeRemoved(node: Node)
}

class Node {
    @JvmField var previous: Node? = null
    @JvmField var next: Node? = null
}

class NodeList {
    @JvmField var head: Node? = null
}

class DefaultViewModel : ViewModel()

/** The Parcelable creators of the saved states, by kind: 8 ParcelableState, 11 SavedPageState. */
@Suppress("UNCHECKED_CAST")
class CreatorFactory<T : Parcelable>(private val kind: Int) : Parcelable.ClassLoaderCreator<T> {
    override fun createFromParcel(source: Parcel, loader: ClassLoader?) =
        (if (kind == 8) ParcelableState(source, loader) else SavedPageState(source, loader)) as T
    override fun createFromParcel(source: Parcel) = createFromParcel(source, null)
    override fun newArray(size: Int) =
        (if (kind == 8) arrayOfNulls<ParcelableState>(size) else arrayOfNulls<SavedPageState>(size)) as Array<T?>
}

// TransitionTask: appcompat's action mode views and fade animator.
abstract class RunnableTask {
    abstract fun runStartAction()
    abstract fun runEndAction()
}

class PopupLayout(@JvmField val view: ActionBarContextView, @JvmField val container: ViewGroup) {
    @JvmField var animator: ViewPropertyAnimatorCompat? = null
    @JvmField var popupWindow: PopupWindow? = null
}

class TransitionHolder(@JvmField val popupLayout: PopupLayout)

// LayoutRunnable and LayoutChangeHandler: media3's player controls layout manager and settings popup,
// package-private or private there.
abstract class ControlsLayout(@JvmField val rootView: View) {
    @JvmField var controls: View? = null
    @JvmField var progressBar: View? = null
    @JvmField var visible = false
    @JvmField var compactMode = false
    @JvmField var state = 0
    @JvmField val hideableViews = ArrayList<View>()
    @JvmField var primaryRow: ViewGroup? = null
    @JvmField var overflowRow: ViewGroup? = null
    @JvmField var moreButton: View? = null
    @JvmField var extraView: View? = null
    @JvmField var hideTarget: View? = null
    @JvmField var autoHideView: View? = null
    @JvmField var centerControls: View? = null
    @JvmField var leftControls: View? = null
    @JvmField var rightControls: View? = null
    @JvmField var bottomBar: View? = null
    lateinit var fadeAnimator: ValueAnimator
    lateinit var hideTimer: Animator
    lateinit var showAnimator: Animator
    lateinit var hideAnimator: Animator
    lateinit var timerAnimator: Animator
    abstract fun hideBars()
    abstract fun isHideable(view: View): Boolean
    abstract fun scheduleHide(view: View?, delayMs: Long)
    abstract fun setState(state: Int)

    companion object {
        /** The view's width with its left and right margins; 0 for no view. */
        @JvmStatic
        fun widthWithMargins(view: View?): Int {
            if (view == null) return 0
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return view.width
            return view.width + params.leftMargin + params.rightMargin
        }
    }
}

abstract class PopupAnchor(context: Context) : FrameLayout(context) {
    lateinit var popupWindow: PopupWindow
    @JvmField var popupMargin = 0
    abstract fun measurePopup()
}

// DragDropHelper: the dropped clip as received content.
interface DragPayload {
    fun toContentInfo(): ContentInfoCompat
}

class DragPayloadApi31(private val clipData: ClipData, private val source: Int) : DragPayload {
    override fun toContentInfo() = ContentInfoCompat.Builder(clipData, source).build()
}

class DragPayloadLegacy : DragPayload {
    @JvmField var clipData: ClipData? = null
    @JvmField var source = 0
    override fun toContentInfo() = ContentInfoCompat.Builder(clipData!!, source).build()
}

// SubSettingsAdapter: a playback speed row and its click.
class SubSettingHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val textView: TextView = view.findViewById<TextView>(R.id.exo_text)!!
    @JvmField val checkView: View = view.findViewById<View>(R.id.exo_check)!!
}

/** A tap on row [position] of a SubSettingsAdapter: the player takes that speed and the row is marked. */
class PositionClickListener(private val position: Int, private val kind: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val adapter = owner as SubSettingsAdapter
        adapter.controlsView.player?.setPlaybackSpeed(adapter.values[position])
        adapter.selectedIndex = position
        adapter.notifyDataSetChanged()
    }
}

// ClickActionListener.
class SelectionState

class AdapterCallback(@JvmField val primary: (SelectionState) -> Unit, @JvmField val secondary: Any?)

// material: a corner size (OffsetDimension), a snackbar's show and hide (SnackbarAnimationListener),
// and AnimatorUpdateAdapter's owner.
interface Dimension {
    fun resolve(bounds: RectF): Float
}

abstract class SnackbarRecord(@JvmField val contentView: ContentViewCallback) {
    @JvmField var totalDuration = 0
    @JvmField var fadeInDuration = 0
    @JvmField var fadeOutDuration = 0
    abstract fun onShown()
    abstract fun onHidden()
}

fun interface SlidingTabIndicator {
    fun tweenIndicatorPosition(from: View, to: View, fraction: Float)
}

