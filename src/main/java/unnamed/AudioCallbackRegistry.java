/*
 * Registers a stream-event callback on an AudioTrack, with events routed through a Handler bound
 * to the looper of the thread that built this object. Unregistering detaches the callback and then
 * drops anything still queued on that handler.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public final class AudioCallbackRegistry {
    public final AudioOwner owner;
    public final Handler handler;
    public final StreamCallback callback;

    public AudioCallbackRegistry(AudioOwner owner) {
        this.owner = owner;
        // Looper.myLooper() returns null on a thread without a looper, so this object must be
        // constructed on a looper thread.
        this.handler = new Handler(Looper.myLooper());
        this.callback = new StreamCallback(this);
    }

    public void registerCallback(AudioTrack track) {
        Handler handler = this.handler;
        Objects.requireNonNull(handler);
        track.registerStreamEventCallback(new StreamEventHandler(handler, 0), this.callback);
    }

    public void unregisterCallback(AudioTrack track) {
        track.unregisterStreamEventCallback(this.callback);
        // A null token makes removeCallbacksAndMessages clear every pending message and runnable
        // on this handler, not just those of one kind.
        this.handler.removeCallbacksAndMessages(null);
    }

}
