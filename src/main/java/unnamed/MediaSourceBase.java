/*
 * Base for media sources that tracks two listener groups. enabledListeners holds every caller of
 * prepareSource and receives timeline updates; activeListeners holds the callers currently marked
 * active. The first prepareSource call binds the source to the calling thread's looper and starts
 * prepareSourceInternal, and later callers join and get the last stored timeline. Releasing the
 * last enabled listener clears the looper, stored timeline and player state and calls
 * releaseSourceInternal, so the next prepareSource starts over.
 */
package unnamed;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MediaSourceBase {
    public final ArrayList enabledListeners = new ArrayList(1);
    public final HashSet activeListeners = new HashSet(1);
    public final EventListenerList drmEventListeners = new EventListenerList(new CopyOnWriteArrayList(), 0, null);
    public final DrmListenerList mediaEventListeners = new DrmListenerList(new CopyOnWriteArrayList(), 0, null);
    /**
     * Holds the latest timeline passed to refreshSourceInfo; it is null before that and again
     * after the last enabled listener is released.
     */
    public PlayerTimeline eventDispatcher;
    public Looper looper;
    public PlayerLoadState playerState;

    public PlayerTimeline getInitialTimeline() {
        return null;
    }

    public boolean supportsMultipleWindows() {
        return true;
    }

    public void onFirstListenerAdded() {
    }

    public void onListenersEmpty() {
    }

    public void setPlayerId(PlayerIdHolder playerId) {
    }

    public abstract PlayerIdHolder getMediaItem();

    public abstract MediaPeriodHandle createPeriod(EventIdentity eventIdentity, AllocatorHandle allocator, long position);

    public abstract void releasePeriod(MediaPeriodHandle mediaPeriod);

    public abstract void prepareSourceInternal(MediaTransferListener mediaTransferListener);

    public abstract void releaseSourceInternal();

    public abstract void maybeThrowSourceInfoRefreshError();

    public final EventListenerList createDrmEventDispatcher(EventIdentity eventIdentity) {
        return new EventListenerList((CopyOnWriteArrayList) this.drmEventListeners.listeners, 0, eventIdentity);
    }

    public final void addListener(MediaSourceListener mediaSourceListener) {
        Looper looper = this.looper;
        // Throws NullPointerException when the source has not been prepared, since looper is only
        // set by prepareSource.
        looper.getClass();
        // onFirstListenerAdded fires only when the set goes from empty to non-empty; adding to a
        // non-empty set does not fire it again.
        boolean wasEmpty = this.activeListeners.isEmpty();
        this.activeListeners.add(mediaSourceListener);
        if (wasEmpty) {
            onFirstListenerAdded();
        }
    }

    public final void disableListener(MediaSourceListener mediaSourceListener) {
        this.enabledListeners.remove(mediaSourceListener);
        // Removing the last enabled listener tears down all shared state, so the next
        // prepareSource call is treated as the first.
        if (this.enabledListeners.isEmpty()) {
            this.looper = null;
            this.eventDispatcher = null;
            this.playerState = null;
            this.activeListeners.clear();
            releaseSourceInternal();
            return;
        }
        releaseListener(mediaSourceListener);
    }

    public final void prepareSource(MediaSourceListener caller, MediaTransferListener mediaTransferListener, PlayerLoadState playerState) {
        Looper myLooper = Looper.myLooper();
        Looper looper = this.looper;
        // Every preparing caller must be on the looper that first prepared the source; a call from
        // another looper fails this check.
        StateChecks.checkArgument(looper == null || looper == myLooper);
        this.playerState = playerState;
        PlayerTimeline timeline = this.eventDispatcher;
        this.enabledListeners.add(caller);
        if (this.looper == null) {
            this.looper = myLooper;
            this.activeListeners.add(caller);
            prepareSourceInternal(mediaTransferListener);
        } else if (timeline != null) {
            addListener(caller);
            caller.onTimelineChanged(this, timeline);
        }
    }

    public final void refreshSourceInfo(PlayerTimeline timeline) {
        this.eventDispatcher = timeline;
        Iterator it = this.enabledListeners.iterator();
        while (it.hasNext()) {
            ((MediaSourceListener) it.next()).onTimelineChanged(this, timeline);
        }
    }

    public final void releaseListener(MediaSourceListener mediaSourceListener) {
        // Captured before removal, so onListenersEmpty fires only when this call empties the set,
        // not when the set was already empty.
        boolean disableListener = !this.activeListeners.isEmpty();
        this.activeListeners.remove(mediaSourceListener);
        if (disableListener && this.activeListeners.isEmpty()) {
            onListenersEmpty();
        }
    }

    public final void removeEventListener(DrmEventListener eventListener) {
        CopyOnWriteArrayList listeners = this.mediaEventListeners.listeners;
        // The copy-on-write iterator walks a snapshot, so removing entries inside the loop does
        // not disturb iteration; every entry holding this same listener instance is removed.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ListenerEntry entry = (ListenerEntry) it.next();
            if (entry.listener == eventListener) {
                listeners.remove(entry);
            }
        }
    }

    public final void removeDrmEventListener(DrmSessionListener eventListener) {
        CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) this.drmEventListeners.listeners;
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SessionEntry sessionEntry = (SessionEntry) it.next();
            if (sessionEntry.listener == eventListener) {
                listeners.remove(sessionEntry);
            }
        }
    }
}
