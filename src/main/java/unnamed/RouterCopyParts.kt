package unnamed

import android.content.Context
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import android.view.Window
import androidx.appcompat.widget.ActionMenuView
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

// The names that the mediarouter, gms, cast and support library copies read where the library keeps
// the member internal or private. Each has just what those copies call; nothing in the app constructs
// these copies. The app's own Cast runs through the stand-in in stubs/cast.

// Binder proxies and stubs (BinderProxy, BinderSession, CastDeviceControllerProxy, CastStubBase,
// RemoteCallbackStub, ServiceConnectedNotifier).
/** A proxy to a remote binder interface: requests carry its descriptor. */
open class BinderProxy2(private val remote: IBinder, private val descriptor: String, version: Int) : IInterface {
    override fun asBinder() = remote

    fun newRequest(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun obtainData() = newRequest()

    /** Sends [data] as transaction [code] and waits for the reply. */
    fun transact(data: Parcel, code: Int) {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    /** Sends [data] as transaction [code] without waiting. */
    @Throws(RemoteException::class)
    fun transactOneway(data: Parcel, code: Int) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

abstract class BinderStubBase(descriptor: String?, kind: Int) : Binder()

interface CastDeviceListener

/** What a ResultReceiver's binder hands its results to. */
fun interface CallbackService {
    fun send(resultCode: Int, resultData: Bundle?)
}

class SessionProxy(remote: IBinder) : BinderProxy2(remote, "com.google.android.gms.cast.framework.ISessionProxy", 1)

// gms service callbacks (ServiceBinderBase).
interface ServiceCallback

// gms safe parcelables (ParcelableVersion, SearchResultParcelable): the creators, by kind:
// 24 ParcelableVersion (writes nothing), 25 SearchResultParcelable (fields 2 label, 3 sortOrder, 4 url).
@Suppress("UNCHECKED_CAST")
class ParcelableCreator<T>(private val kind: Int) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T {
        if (kind != 25) return ParcelableVersion() as T
        val end = SafeParcelReader.validateObjectHeader(source)
        var label: String? = null
        var url: String? = null
        var sortOrder = 0
        while (source.dataPosition() < end) {
            val header = SafeParcelReader.readHeader(source)
            when (SafeParcelReader.getFieldId(header)) {
                2 -> label = SafeParcelReader.createString(source, header)
                3 -> sortOrder = SafeParcelReader.readInt(source, header)
                4 -> url = SafeParcelReader.createString(source, header)
                else -> SafeParcelReader.skipUnknownField(source, header)
            }
        }
        SafeParcelReader.ensureAtEnd(source, end)
        return SearchResultParcelable(label, url, sortOrder) as T
    }

    override fun newArray(size: Int) =
        (if (kind == 25) arrayOfNulls<SearchResultParcelable>(size) else arrayOfNulls<ParcelableVersion>(size)) as Array<T>
}

// mediarouter: a route descriptor (RouteEntry, MediaRouteDescriptor, SessionEventHandler), a registered
// provider's route controller and its connection (RouteSelection), a dynamic group's session (SessionEventHandler).
/** A route's descriptor in its bundle: valid with an id and a name. */
class Listener(private val bundle: Bundle) {
    fun getKey(): String? = bundle.getString("id")
    fun isValid() = !getKey().isNullOrEmpty() && !bundle.getString("name").isNullOrEmpty()
}

abstract class RouteControllerBase {
    abstract fun select()
    abstract fun unselect()
    abstract fun unselectWithReason(reason: Int)
    abstract fun setVolume(volume: Int)
    abstract fun addVolume(delta: Int)
    abstract fun release()
    abstract fun remove()
    abstract fun getState(): Int
    abstract fun setListener(connection: ProviderConnection)
}

interface ConnectionController

/** The messenger connection to a route provider service: numbered requests about its controllers. */
abstract class ProviderConnection {
    @JvmField var nextControllerId = 1
    @JvmField var nextRequestId = 1
    abstract fun sendRequest(what: Int, requestId: Int, controllerId: Int, obj: Any?, data: Bundle?): Boolean

    fun selectRoute(controllerId: Int) {
        sendRequest(5, nextRequestId++, controllerId, null, null)
    }

    fun setRouteVolume(controllerId: Int, volume: Int) {
        sendRequest(7, nextRequestId++, controllerId, null, Bundle().apply { putInt("volume", volume) })
    }

    fun updateRouteVolume(controllerId: Int, delta: Int) {
        sendRequest(8, nextRequestId++, controllerId, null, Bundle().apply { putInt("volume", delta) })
    }
}

abstract class RouteProvider {
    @JvmField val controllers = ArrayList<RouteSelection>()
    abstract fun onControllersChanged()
}

class Token

class Session

class SessionRequest(@JvmField val session: Session)

/** A dynamic group's route change: the session, the route's old and new keys, its descriptor and routes. */
class Transaction(@JvmField val session: Session, @JvmField val key: String?, @JvmField val newKey: String?) {
    @JvmField var listener: Listener? = null
    @JvmField val routes = ArrayList<Any?>()

    fun attach(listener: Listener) {
        this.listener = listener
    }

    fun collect(items: ArrayList<*>?) {
        if (items != null) routes.addAll(items)
    }
}

abstract class SessionController {
    @JvmField var pendingToken: Token? = null
    @JvmField var pendingRequest: SessionRequest? = null
    @JvmField var activeToken: Token? = null
    @JvmField var activeTransaction: Transaction? = null
    abstract fun resolveKey(session: Session, key: String?): String?
    abstract fun commit(controller: SessionController, transaction: Transaction, token: Token?, reason: Int, request: Any?, items: ArrayList<*>?)
    abstract fun applyListener(transaction: Transaction?, listener: Listener)
}

// gms CastSession's internals (ServiceConnectedNotifier): its binder callbacks, playback controller,
// listener holder and logger.
class CastSession {
    @JvmField var callbacks: Any? = null
    @JvmField var playbackController: PlaybackController2? = null
    @JvmField var callbackHolder: CallbackHolder? = null

    companion object {
        @JvmField val logger = CastLogger("CastSession")
    }
}

class CastLogger(private val tag: String) {
    fun error(error: Throwable, message: String, vararg args: Any?) {
        Log.e(tag, message.format(*args), error)
    }
}

fun interface PlaybackController2 {
    fun onSessionConnected()
}

interface CastCallbacks

class CallbackHolder {
    @JvmField val listeners = ArrayList<(ListenerCallback) -> Unit>()
}

class ListenerCallback(@JvmField val event: EventListenerList)

object CallbackRegistry {
    /** Hands [callback] to each of [listeners]. */
    @JvmStatic
    fun dispatch(listeners: List<(ListenerCallback) -> Unit>, callback: ListenerCallback) = listeners.forEach { it(callback) }
}

// appcompat's ToolbarActionBar menu callback (MediaRouteDescriptor as MenuCallback) and the text
// direction heuristic's matcher.
fun interface TextMatcher {
    /** 0 for true, 1 for false, anything else for unknown. */
    fun match(text: CharSequence, start: Int): Int
}

open class MenuBuilder(context: Context) : androidx.appcompat.view.menu.MenuBuilder(context)

class ActionBarHost(@JvmField val decorToolbar: DecorToolbar, @JvmField val windowCallback: Window.Callback)

class DecorToolbar(@JvmField val toolbar: ToolbarViews)

class ToolbarViews(@JvmField val mMenuView: ActionMenuView?)

/** The action menu's presenter: hiding the overflow also closes an open submenu. */
class OverflowMenuPresenter(private val menuView: ActionMenuView) {
    @JvmField val actionButtonPopup: SubmenuPopup? = null

    fun hideOverflowMenu() {
        menuView.dismissPopupMenus()
    }
}

class SubmenuPopup(@JvmField val window: android.widget.PopupWindow) {
    fun isShowing() = window.isShowing
}
