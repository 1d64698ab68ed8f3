/*
 * Tracks a playback position by window index, window sequence number and, for ads, the ad's period
 * id. shouldUpdateFor decides whether an incoming event lies after the tracked position.
 * resolveNewIndex remaps the window index when the timeline changes and reports whether the
 * position still exists. windowHolder supplies the window and period objects that resolveNewIndex
 * fills in place.
 */
package unnamed;

public final class PeriodPosition {
    public final WindowHolder windowHolder;
    public final String id;
    public int windowIndex;
    public long windowSequenceNumber;
    public boolean started;
    public EventIdentity adMediaPeriodId;
    public boolean active;


    public PeriodPosition(WindowHolder windowHolder, String id,
                          int windowIndex, EventIdentity mediaPeriodId) {
        this.windowHolder = windowHolder;
        this.id = id;
        this.windowIndex = windowIndex;
        // -1 marks an unknown sequence number when no period id is given.
        this.windowSequenceNumber = mediaPeriodId == null ? -1 : mediaPeriodId.windowSequenceNumber;
        // Only ad period ids are kept; a content id leaves adMediaPeriodId null.
        if (mediaPeriodId != null && mediaPeriodId.isAd()) {
            this.adMediaPeriodId = mediaPeriodId;
        }
    }

    public final boolean shouldUpdateFor(PlaybackSnapshot eventTime) {
        EventIdentity newMediaPeriodId = eventTime.mediaPeriodId;
        // Without a period id, only a change of window index counts.
        if (newMediaPeriodId == null) {
            return this.windowIndex != eventTime.windowIndex;
        }
        long windowSequenceNumber = this.windowSequenceNumber;
        // An unknown stored sequence number never triggers an update once the event has a period
        // id.
        if (windowSequenceNumber == -1) {
            return false;
        }
        // A later window sequence always updates, so an event at 5 against a stored 3 returns
        // true.
        if (newMediaPeriodId.windowSequenceNumber > windowSequenceNumber) {
            return true;
        }
        EventIdentity previousMediaPeriodId = this.adMediaPeriodId;
        // A position without an ad id never updates for an equal or earlier sequence.
        if (previousMediaPeriodId == null) {
            return false;
        }
        PlayerTimeline timeline = eventTime.timeline;
        int newWindowIndex = timeline.getIndexOfPeriod(newMediaPeriodId.periodUid);
        int previousWindowIndex = timeline.getIndexOfPeriod(previousMediaPeriodId.periodUid);
        // An event from an earlier sequence, or from an earlier period in the timeline, lies
        // before the stored ad, so there is no update.
        if (newMediaPeriodId.windowSequenceNumber < previousMediaPeriodId.windowSequenceNumber || newWindowIndex < previousWindowIndex) {
            return false;
        }
        if (newWindowIndex > previousWindowIndex) {
            return true;
        }
        // Within one period, ads compare by group and then by index. Stored group 1 ad 0 updates
        // for group 1 ad 2 or any group 2 ad, but not for group 0.
        if (newMediaPeriodId.isAd()) {
            int newAdGroupIndex = newMediaPeriodId.adGroupIndex;
            int previousAdGroupIndex = previousMediaPeriodId.adGroupIndex;
            if (newAdGroupIndex > previousAdGroupIndex) {
                return true;
            }
            return newAdGroupIndex == previousAdGroupIndex && newMediaPeriodId.adIndexInAdGroup > previousMediaPeriodId.adIndexInAdGroup;
        }
        // For content, nextAdGroupIndex -1 returns true. Otherwise it must exceed the stored ad's
        // group: with stored group 2, next group 3 returns true and next group 2 returns false.
        int i = newMediaPeriodId.nextAdGroupIndex;
        return i == -1 || i > previousMediaPeriodId.adGroupIndex;
    }

    public final boolean resolveNewIndex(PlayerTimeline oldTimeline, PlayerTimeline newTimeline) {
        int newWindowIndex = this.windowIndex;
        int oldWindowCount = oldTimeline.getWindowCount();
        resolve:
        {
            // An index inside the old timeline is resolved through its periods. Its window is
            // read, and the first of its periods still present in the new timeline supplies the
            // new window index.
            if (newWindowIndex < oldWindowCount) {
                TimelineWindow window = this.windowHolder.window;
                // getWindow fills the shared window object in place, so its period range is read
                // right away.
                oldTimeline.getWindow(newWindowIndex, window);
                int firstPeriodIndex = window.firstPeriodIndex;
                int endPeriodIndex = window.lastPeriodIndex;
                // For a window spanning periods 4 to 6 where only period 5 survives, the index
                // becomes period 5's window in the new timeline.
                for (int periodIndex = firstPeriodIndex; periodIndex <= endPeriodIndex; periodIndex++) {
                    int newIndexOfPeriod = newTimeline.getIndexOfPeriod(oldTimeline.getUidOfPeriod(periodIndex));
                    if (newIndexOfPeriod != -1) {
                        newWindowIndex = newTimeline.getPeriod(newIndexOfPeriod, this.windowHolder.period, false).windowIndex;
                        break resolve;
                    }
                }
                // No period of the window survived, so the position is gone.
                newWindowIndex = -1;
            } else if (newWindowIndex >= newTimeline.getWindowCount()) {
                newWindowIndex = -1;
            }
        }
        // The index is stored even when it is -1 or when the method then returns false.
        this.windowIndex = newWindowIndex;
        if (newWindowIndex == -1) {
            return false;
        }
        EventIdentity adMediaPeriodId = this.adMediaPeriodId;
        // A tracked ad also needs its period in the new timeline for the position to remain valid.
        return adMediaPeriodId == null || newTimeline.getIndexOfPeriod(adMediaPeriodId.periodUid) != -1;
    }
}
