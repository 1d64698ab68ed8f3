// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (play-services-cast-framework is not served; see README).
package com.google.android.gms.cast.framework.media;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls the media on the session's receiver. The stand-in keeps what a receiver would report:
 * the loaded media (and the request that loaded it), the position (moving with the clock while
 * playing), the duration and the playing state. Each request changes that state at once, tells the
 * callbacks on the calling thread, and answers through a gms PendingResult that delivers its
 * Status on the main looper: success, or a failure when the session has ended or no media is loaded.
 */
public class RemoteMediaClient {
    /** The answer to a request. */
    public interface MediaChannelResult extends Result {
    }

    /** Told when the receiver's media status or metadata changes. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    private final CastSession session;
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaLoadRequestData loadRequest;
    private MediaInfo mediaInfo;
    private long positionMs;
    private long positionAt;
    private long durationMs;
    private double rate = 1.0;
    private boolean playing;

    /** Stand-in only: the library's session makes its client; here CastSession does. */
    public RemoteMediaClient(CastSession session) {
        this.session = session;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        if (!session.isConnected()) return answer(false);
        loadRequest = request;
        mediaInfo = request.getMediaInfo();
        durationMs = 0L;
        rate = request.getPlaybackRate();
        playing = request.getAutoplay() == null || request.getAutoplay();
        moveTo(request.getCurrentTime());
        for (Callback callback : callbacks) callback.onMetadataUpdated();
        return changed();
    }

    public PendingResult<MediaChannelResult> play() {
        if (!hasMediaSession()) return answer(false);
        moveTo(getApproximateStreamPosition());
        playing = true;
        return changed();
    }

    public PendingResult<MediaChannelResult> pause() {
        if (!hasMediaSession()) return answer(false);
        moveTo(getApproximateStreamPosition());
        playing = false;
        return changed();
    }

    /** The receiver unloads its media. */
    public PendingResult<MediaChannelResult> stop() {
        if (!hasMediaSession()) return answer(false);
        mediaInfo = null;
        playing = false;
        durationMs = 0L;
        moveTo(0L);
        return changed();
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        if (!hasMediaSession()) return answer(false);
        moveTo(options.getPosition());
        return changed();
    }

    public PendingResult<MediaChannelResult> setTextTrackStyle(TextTrackStyle style) {
        if (!hasMediaSession()) return answer(false);
        return changed();
    }

    /** Whether the receiver has media loaded (on a connected session). */
    public boolean hasMediaSession() {
        return session.isConnected() && mediaInfo != null;
    }

    /** The media the receiver has loaded, or null. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        getApproximateStreamPosition();
        return playing;
    }

    /** The position in milliseconds: the last one reported, moved on by the time played since. */
    public long getApproximateStreamPosition() {
        long position = positionMs;
        if (playing) position += (long) ((SystemClock.elapsedRealtime() - positionAt) * rate);
        if (playing && durationMs > 0L && position >= durationMs) {
            // The end is reached: the receiver stops playing there.
            playing = false;
            moveTo(durationMs);
            changed();
            return durationMs;
        }
        return position;
    }

    /** The duration in milliseconds, 0 while unknown. */
    public long getStreamDuration() {
        return durationMs;
    }

    /** FOR TESTS ONLY, not in the library: the last load request the app sent, or null. */
    public MediaLoadRequestData getLoadRequest() {
        return loadRequest;
    }

    /**
     * FOR TESTS ONLY, not in the library: the duration the receiver finds in the loaded stream (the
     * stand-in fetches nothing, so it knows none until a test reports it).
     */
    public void reportStreamDuration(long durationMs) {
        this.durationMs = durationMs;
        changed();
    }

    private void moveTo(long position) {
        positionMs = Math.max(0L, durationMs > 0L ? Math.min(position, durationMs) : position);
        positionAt = SystemClock.elapsedRealtime();
    }

    private PendingResult<MediaChannelResult> changed() {
        for (Callback callback : callbacks) callback.onStatusUpdated();
        return answer(true);
    }

    private static PendingResult<MediaChannelResult> answer(boolean success) {
        Answer answer = new Answer();
        answer.setResult(answer.createFailedResult(success ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.ERROR)));
        return answer;
    }

    /** A request's pending answer, through the real gms machinery. */
    private static final class Answer extends BasePendingResult<MediaChannelResult> {
        Answer() {
            super(Looper.getMainLooper());
        }

        @Override
        protected MediaChannelResult createFailedResult(Status status) {
            return () -> status;
        }
    }
}
