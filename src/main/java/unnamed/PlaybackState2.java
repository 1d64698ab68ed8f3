/*
 * Immutable snapshot of a player's state: timeline, current and loading period, start and
 * requested positions, track data, error, play-when-ready flags, playback parameters and
 * positions. Each with method copies every field into a new instance and replaces only the ones it
 * names, so a holder of an older snapshot never sees it change through these methods. Only the
 * four volatile position fields can be written after construction. getEstimatedPositionUs
 * extrapolates the position from positionUs, its timestamp and the playback speed while isPlaying
 * holds.
 */
package unnamed;

import android.os.SystemClock;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Util;

import java.util.List;

public final class PlaybackState2 {
    /**
     * Wraps a fresh Object, so it is a distinct identity. createInitial uses it as both the
     * current and the loading period until a real period replaces it.
     */
    public static final EventIdentity PLACEHOLDER_PERIOD = new EventIdentity(new Object());
    public volatile long bufferedPositionUs;
    public volatile long contentPositionUs;
    public final List metadataList;
    public final boolean offloadable;
    public final PlaybackParameters playbackParameters;
    public final int suppressionReason;
    public final long requestedPositionUs;
    public final TrackSelectionInfo trackSelectorResult;
    public final TrackGroupInfo trackGroups;
    public final PlaybackErrorInfo error;
    public final boolean isLoading;
    public final long startPositionUs;
    public final PlayerTimeline timeline;
    public final boolean playWhenReady;
    public final int playWhenReadyReason;
    public final EventIdentity loadingPeriodId;
    public final EventIdentity periodId;
    public final int playbackState;
    public volatile long positionUs;
    /**
     * Milliseconds from SystemClock.elapsedRealtime at which positionUs was taken.
     * withUpdatedPosition and withPeriodAndPosition set it to the current time, and the other with
     * methods carry it over.
     */
    public volatile long positionUpdateTimeMs;

    public PlaybackState2(final PlayerTimeline timeline, final EventIdentity periodId, final long startPositionUs, final long requestedPositionUs, final int playbackState, final TrackGroupInfo trackGroups, final boolean isLoading, final PlaybackErrorInfo error, final TrackSelectionInfo trackSelectorResult, final List metadataList, final EventIdentity loadingPeriodId, final boolean playWhenReady, final int playWhenReadyReason, final int suppressionReason, final PlaybackParameters playbackParameters, final long contentPositionUs, final long bufferedPositionUs, final long positionUs, final long positionUpdateTimeMs, final boolean offloadable) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.startPositionUs = startPositionUs;
        this.requestedPositionUs = requestedPositionUs;
        this.playbackState = playbackState;
        this.trackGroups = trackGroups;
        this.isLoading = isLoading;
        this.error = error;
        this.trackSelectorResult = trackSelectorResult;
        this.metadataList = metadataList;
        this.loadingPeriodId = loadingPeriodId;
        this.playWhenReady = playWhenReady;
        this.playWhenReadyReason = playWhenReadyReason;
        this.suppressionReason = suppressionReason;
        this.playbackParameters = playbackParameters;
        this.contentPositionUs = contentPositionUs;
        this.bufferedPositionUs = bufferedPositionUs;
        this.positionUs = positionUs;
        this.positionUpdateTimeMs = positionUpdateTimeMs;
        this.offloadable = offloadable;
    }

    public static PlaybackState2 createInitial(final TrackSelectionInfo trackSelectorResult) {
        // Starting state: empty timeline, placeholder for both period ids, playbackState 1, no
        // error, play-when-ready off with reason 1 and suppression 0, default parameters, and
        // every position and the timestamp at 0. Nothing is extrapolated from that zero timestamp,
        // because isPlaying stays false while playbackState is not 3.
        return new PlaybackState2(PlayerTimeline.EMPTY, PlaybackState2.PLACEHOLDER_PERIOD, -9223372036854775807L, 0L, 1, null, false, PlaybackErrorInfo.NONE, trackSelectorResult, TH.q, PlaybackState2.PLACEHOLDER_PERIOD, false, 1, 0, PlaybackParameters.DEFAULT, 0L, 0L, 0L, 0L, false);
    }

    /**
     * Freezes the current estimate into positionUs and stamps it with the current time, so later
     * estimates extrapolate from this point. Example: a positionUs of 10000000 stamped 4000 ms ago
     * at speed 1.0 becomes 14000000, stamped now. Calling this before withPlaybackParameters keeps
     * the old speed for the time already passed.
     */
    public final PlaybackState2 withUpdatedPosition() {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.getEstimatedPositionUs(), SystemClock.elapsedRealtime(), this.offloadable);
    }

    public final PlaybackState2 withLoadingPeriodId(final EventIdentity loadingPeriodId) {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    /**
     * Moves to a new period and position and stamps the position with the current time. The error,
     * track selection and metadata are replaced too, while contentPositionUs, the loading period
     * and the play flags are carried over.
     */
    public final PlaybackState2 withPeriodAndPosition(final EventIdentity periodId, final long positionUs, final long startPositionUs, final long requestedPositionUs, final long bufferedPositionUs, final PlaybackErrorInfo error, final TrackSelectionInfo trackSelectorResult, final List metadataList) {
        return new PlaybackState2(this.timeline, periodId, startPositionUs, requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, error, trackSelectorResult, metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, bufferedPositionUs, positionUs, SystemClock.elapsedRealtime(), this.offloadable);
    }

    /**
     * Position and timestamp are carried over. When this turns isPlaying from false to true, the
     * next estimate counts all the time since the last stamp. Calling withUpdatedPosition first
     * restamps the position, so time spent paused is not added.
     */
    public final PlaybackState2 withPlayWhenReady(final int playWhenReadyReason, final int suppressionReason, final boolean playWhenReady) {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, playWhenReady, playWhenReadyReason, suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    public final PlaybackState2 withTrackGroups(final TrackGroupInfo trackGroups) {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    /**
     * positionUs and its timestamp are kept here. The new playbackParameters.speed therefore also
     * scales the time that passed before this call.
     */
    public final PlaybackState2 withPlaybackParameters(final PlaybackParameters playbackParameters) {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    /**
     * This also decides isPlaying, which needs playbackState 3. Moving into or out of that value
     * changes whether the stored position is extrapolated.
     */
    public final PlaybackState2 withPlaybackState(final int playbackState) {
        return new PlaybackState2(this.timeline, this.periodId, this.startPositionUs, this.requestedPositionUs, playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    public final PlaybackState2 withTimeline(final PlayerTimeline playerTimeline) {
        return new PlaybackState2(playerTimeline, this.periodId, this.startPositionUs, this.requestedPositionUs, this.playbackState, this.trackGroups, this.isLoading, this.error, this.trackSelectorResult, this.metadataList, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyReason, this.suppressionReason, this.playbackParameters, this.contentPositionUs, this.bufferedPositionUs, this.positionUs, this.positionUpdateTimeMs, this.offloadable);
    }

    public final long getEstimatedPositionUs() {
        // When not playing, the stored position is returned as it is and no timestamp is read, so
        // a paused or suppressed player reports a fixed position.
        if (!this.isPlaying()) {
            return this.positionUs;
        }
        while (true) {
            // Re-read until position and its timestamp belong to the same update.
            final long positionUpdateTimeMs = this.positionUpdateTimeMs;
            final long positionUs = this.positionUs;
            if (positionUpdateTimeMs != this.positionUpdateTimeMs) {
                continue;
            }
            // positionUpdateTimeMs must come from SystemClock.elapsedRealtime for this difference
            // to hold. Example: 2000 ms since the update with playbackParameters.speed of 1.5 adds
            // 3000 to Util.usToMs(positionUs) before Util.msToUs is applied.
            return Util.msToUs(Util.usToMs(positionUs) + (long) (this.playbackParameters.speed * (SystemClock.elapsedRealtime() - positionUpdateTimeMs)));
        }
    }

    public final boolean isPlaying() {
        // True only when playbackState is 3, playWhenReady is set and suppressionReason is 0. Any
        // other value of any of the three stops extrapolation.
        return this.playbackState == 3 && this.playWhenReady && this.suppressionReason == 0;
    }
}
