/*
 * Exposes one track of a PeriodLoader as a sample stream, forwarding reads, skips and readiness
 * checks to the loader's sample queue at trackIndex. Every data call first checks whether the
 * loader has a reset pending. If so, it returns an empty result without touching the queue. Reads
 * and skips call maybeSelect before using the queue, and call onTrackDone when nothing was
 * obtained.
 */
package unnamed;

import java.io.IOException;

public final class TrackSampleStream implements SampleStream {
    public final PeriodLoader owner;

    /**
     * Index into the loader's sampleQueues; it must lie within that array.
     */
    public final int trackIndex;

    public TrackSampleStream(PeriodLoader periodLoader, int i) {
        this.owner = periodLoader;
        this.trackIndex = i;
    }

    @Override
    public final boolean isReady() {
        PeriodLoader periodLoader = this.owner;
        return !periodLoader.isPendingReset() && periodLoader.sampleQueues[this.trackIndex].isReady(periodLoader.loadingFinished);
    }

    @Override
    public final int readData(FormatHolder formatHolder, DecoderInputBuffer decoderInputBuffer, int i) {
        PeriodLoader periodLoader = this.owner;
        if (periodLoader.isPendingReset()) {
            // While a reset is pending, -3 is returned without reading; this is the same value
            // that is checked below after a queue read.
            return -3;
        }
        int i2 = this.trackIndex;
        periodLoader.maybeSelect(i2);
        int readData = periodLoader.sampleQueues[i2].readData(formatHolder, decoderInputBuffer, i, periodLoader.loadingFinished);
        if (readData == -3) {
            periodLoader.onTrackDone(i2);
            return readData;
        }
        return readData;
    }

    @Override
    public final void maybeThrowError() {
        try {
            PeriodLoader periodLoader = this.owner;
            SampleQueue2 sampleQueue2 = periodLoader.sampleQueues[this.trackIndex];
            sampleQueue2.maybeThrowError();
            // Errors are checked in order: the queue's own error, then the loader's fatal error,
            // then the current task's error once its error count exceeds the allowed retries. For
            // example, with a retryCount of 3, an error count of 4 throws while 3 does not.
            int retryCount = periodLoader.loader.getRetryCount(periodLoader.lastPosition);
            LoadRunner errorHolder = periodLoader.errorHolder;
            IOException fatalError = (IOException) errorHolder.fatalError;
            if (fatalError != null) {
                throw fatalError;
            }
            PendingLoad currentTask = (PendingLoad) errorHolder.currentTask;
            if (currentTask != null) {
                // Integer.MIN_VALUE means the task's own retry count applies.
                int minRetryCount = retryCount == Integer.MIN_VALUE ? currentTask.minRetryCount : retryCount;
                IOException currentError = currentTask.currentError;
                if (currentError != null && currentTask.errorCount > minRetryCount) {
                    throw currentError;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final int skipData(long j) {
        PeriodLoader periodLoader = this.owner;
        if (periodLoader.isPendingReset()) {
            return 0;
        }
        int i = this.trackIndex;
        periodLoader.maybeSelect(i);
        SampleQueue2 sampleQueue2 = periodLoader.sampleQueues[i];
        int skipTo = sampleQueue2.skipTo(j, periodLoader.loadingFinished);
        // Advances by exactly the count that skipTo reported. A count of 0 calls onTrackDone and
        // returns 0.
        sampleQueue2.advance(skipTo);
        if (skipTo != 0) {
            return skipTo;
        }
        periodLoader.onTrackDone(i);
        return skipTo;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
