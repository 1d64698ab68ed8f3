/*
 * Gives every PlaybackListener callback an empty body, so state, progress and error events passed
 * to it are simply dropped.
 */
package unnamed;

public final class NoOpPlaybackListener extends PlaybackListener {

    @Override
    public final void onStateChanged(int playbackState) {
        // no-op
    }

    @Override
    public final void onProgressChanged(int currentSeconds, float currentPercent, int currentPixel) {
        // no-op
    }

    @Override
    public final void onError(int errorCode) {
        // no-op
    }
}
