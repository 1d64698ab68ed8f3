// Stand-in for com.google.android.gms.cast.MediaLoadRequestData (play-services-cast is not served; see README).
package com.google.android.gms.cast;

/** What RemoteMediaClient.load sends: the media, whether it plays at once, from where, and the active tracks. */
public class MediaLoadRequestData {
    /**
     * Holds a load request whose Builder starts from autoplay true, rate 1.0 and position 0;
     * build() returns the builder's single instance, so later setter calls still change it.
     */
    private MediaInfo mediaInfo;
    private Boolean autoplay = true;
    private long currentTime;
    private double playbackRate = 1.0;
    private long[] activeTrackIds;

    private MediaLoadRequestData() {
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    /** The start position in milliseconds. */
    public long getCurrentTime() {
        return currentTime;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public static class Builder {
        private final MediaLoadRequestData request = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            request.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            request.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTime) {
            request.currentTime = currentTime;
            return this;
        }

        public Builder setPlaybackRate(double playbackRate) {
            request.playbackRate = playbackRate;
            return this;
        }

        public Builder setActiveTrackIds(long[] activeTrackIds) {
            request.activeTrackIds = activeTrackIds;
            return this;
        }

        public MediaLoadRequestData build() {
            return request;
        }
    }
}
