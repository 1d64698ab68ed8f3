/*
 * Runs one of several deferred tasks, chosen by kind, on three untyped objects that the caller
 * stored in the matching order. The tasks cover a long-click callback, playback analytics and
 * listener events, DRM errors and downstream data, starting a coroutine that updates browse rows,
 * loading the emoji font on a supplied executor, removing an overlay view, rebuilding a media
 * period queue, and syncing a SurfaceView with its root surface. Each branch casts receiver,
 * payload and extra to the types it expects, so a mismatch throws ClassCastException only when run
 * is called.
 */
package unnamed;

import android.os.Build;
import android.util.Pair;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.common.collect.ImmutableList;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.BrowseActivity;
import org.selvania.player.ui.SpotlightView;

public final class DeferredAction implements Runnable {

    /**
     * Kinds 0 to 9 have their own branch; any other value runs the default branch.
     */
    public final int kind;
    public final Object receiver;
    public final Object payload;
    public final Object extra;

    /**
     * Arguments are receiver, payload, extra, then kind.
     */
    public DeferredAction(Object o1, Object o2, Object o3, int i) {
        this.kind = i;
        receiver = o1;
        payload = o2;
        extra = o3;
    }

    /**
     * Always kind 5; the overlay goes into extra and the action into payload, which is the order
     * case 5 reads them back.
     */
    public DeferredAction(ViewGroup viewToRemove, SpotlightView overlay, Function0 action) {
        this.kind = 5;
        receiver = viewToRemove;
        extra = overlay;
        payload = action;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                LinkFlag linkFlag = (LinkFlag) receiver;
                Function0 callback_onLongClick = (Function0) payload;
                // The flag is set before the callback runs, and the view is unpressed only after
                // the callback returns.
                linkFlag.handled = true;
                callback_onLongClick.invoke();
                View view = (View) extra;
                view.setPressed(false);
            }
            case 1 -> {
                FormatEventDispatcher dispatcher = (FormatEventDispatcher) receiver;
                // getClass acts as a null check and throws NullPointerException on a null
                // dispatcher.
                dispatcher.getClass();
                int apiLevel = Build.VERSION.SDK_INT;
                PlayerCore player = dispatcher.listener.player;
                player.getClass();
                AnalyticsHub session = player.analytics;
                EventTimeInfo eventTime = session.createEventTime();
                ListenerInvocation invocation = new ListenerInvocation(eventTime, (Event) payload, (DecoderReuseInfo) extra, 2);
                // Sent with event code 1009 and invocation variant 2; the default branch sends the
                // same kind of data with 1017 and variant 0.
                session.sendEvent(eventTime, 1009, invocation);
            }
            case 2 -> {
                BrowseActivity activity = (BrowseActivity) receiver;
                // checkNotNullParameter throws before any work starts when an argument is null.
                Intrinsics.checkNotNullParameter(activity, "");
                String key = (String) payload;
                Intrinsics.checkNotNullParameter(key, "");
                List items = (List) extra;
                Intrinsics.checkNotNullParameter(items, "$cache");
                // items must be an ArrayList, not just any List, or the cast throws.
                BrowseRowsUpdater updater = new BrowseRowsUpdater(activity, key, (ArrayList) items, null);
                CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, updater, 3);
            }
            case 3 -> {
                DrmListenerList holder = (DrmListenerList) receiver;
                int id = holder.windowIndex;
                EventIdentity eventIdentity = holder.periodId;
                ((DrmEventListener) payload).onDrmError(id, eventIdentity, (Exception) extra);
            }
            case 4 -> {
                LoadCallback callback = (LoadCallback) payload;
                ThreadPoolExecutor finalExecutor = (ThreadPoolExecutor) extra;
                ServiceBuilder builder = (ServiceBuilder) receiver;
                builder.getClass();
                try {
                    FontProviderHandle provider = Utils.findFontProvider(builder.context);
                    if (provider == null) {
                        // Thrown inside the try so a missing provider reaches the same failure
                        // path as a loading error.
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontLoaderImpl loader = (FontLoaderImpl) (FontLoader) provider.loader;
                    synchronized (loader.lock) {
                        // The executor is set under the loader's lock before load is called.
                        loader.executor = finalExecutor;
                    }
                    ((FontLoader) provider.loader).load(new LoadCallbackAdapter(callback, finalExecutor));
                } catch (Throwable t) {
                    // Any Throwable, from the lookup or from starting the load, is reported to the
                    // callback and the executor is shut down; on success the executor is left
                    // running for the load.
                    callback.onFailed(t);
                    finalExecutor.shutdown();
                }
            }
            case 5 -> {
                ViewGroup viewToRemove = (ViewGroup) receiver;
                SpotlightView overlay = (SpotlightView) extra;
                Function0 action = (Function0) payload;
                // The overlay is removed before the action runs.
                viewToRemove.removeView(overlay);
                action.invoke();
            }
            case 6 -> {
                PlaylistListener playlistListener = (PlaylistListener) receiver;
                playlistListener.getClass();
                PeriodIdList newMediaItems = ((PlaylistSource) payload).getPeriodIds();
                AnalyticsHub hub = playlistListener.collector;
                PlayerState player = hub.player;
                player.getClass();
                PeriodQueueTracker mediaPeriodQueue = hub.periodQueue;
                mediaPeriodQueue.getClass();
                // The whole queue is replaced by an immutable copy of the new period ids.
                mediaPeriodQueue.queue = ImmutableList.copyOf(newMediaItems);
                // An empty list leaves the previous playing and reading ids in place.
                if (!newMediaItems.isEmpty()) {
                    mediaPeriodQueue.playingId = (EventIdentity) newMediaItems.get(0);
                    mediaPeriodQueue.readingId = (EventIdentity) extra;
                }
                // The current id is computed only when none is set yet, from the player, the new
                // queue, the playing id and the period.
                if ((EventIdentity) mediaPeriodQueue.currentId == null) {
                    mediaPeriodQueue.currentId = PeriodQueueTracker.findCurrent(player, (ImmutableList) mediaPeriodQueue.queue, (EventIdentity) mediaPeriodQueue.playingId, (PeriodInfo) mediaPeriodQueue.period);
                }
                mediaPeriodQueue.update(((PlayerCore) player).getTimeline());
            }
            case 7 -> {
                EventTarget target = (EventTarget) receiver;
                int i = target.windowIndex;
                EventIdentity periodId = (EventIdentity) target.periodId;
                MediaSourceListener listener = (MediaSourceListener) payload;
                LoadData data = (LoadData) extra;
                listener.onDownstreamData(i, periodId, data);
            }
            case 8 -> {
                HandlerTask task = (HandlerTask) this.receiver;
                SourceEventHub hub = (SourceEventHub) task.owner;
                AnalyticsHub analyticsCollector = (AnalyticsHub) hub.collector;
                Pair pair = (Pair) payload;
                // The pair carries the window index first and the period id second.
                Integer windowIndex = (Integer) pair.first;
                EventIdentity mediaPeriodId = (EventIdentity) pair.second;
                Exception exception = (Exception) extra;
                analyticsCollector.onDrmError(windowIndex, mediaPeriodId, exception);
            }
            case 9 -> {
                SurfaceSyncHelper helper = (SurfaceSyncHelper) receiver;
                helper.getClass();
                SurfaceView frame = (SurfaceView) payload;
                AttachedSurfaceControl rootSurfaceControl = frame.getRootSurfaceControl();
                // Without a root surface control nothing happens, and the runnable in extra is not
                // run.
                if (rootSurfaceControl != null) {
                    // A new sync group replaces any earlier one on the helper; checkState throws
                    // if adding the root surface fails.
                    Conditions.checkState((helper.syncGroup = SyncGroups.create()).add(rootSurfaceControl, new SimpleTask(1)));
                    Runnable runnable = (Runnable) extra;
                    // The runnable runs only after the root surface has joined the group, and a
                    // fresh transaction is then applied on the next draw.
                    runnable.run();
                    SurfaceCompat.applyOnDraw(rootSurfaceControl, TransactionFactory.newTransaction());
                }
            }
            default -> {
                FormatEventDispatcher dispatcher = (FormatEventDispatcher) receiver;
                dispatcher.getClass();
                int apiLevel = Build.VERSION.SDK_INT;
                PlayerCore player = dispatcher.listener.player;
                player.getClass();
                AnalyticsHub session = player.analytics;
                EventTimeInfo eventTime = session.createEventTime();
                ListenerInvocation action = new ListenerInvocation(eventTime, (Event) payload, (DecoderReuseInfo) extra, 0);
                session.sendEvent(eventTime, 1017, action);
            }
        }
    }
}
