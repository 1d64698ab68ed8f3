// Stand-in for com.google.android.gms.cast.MediaSeekOptions (play-services-cast is not served; see README).
package com.google.android.gms.cast;

/** The target of RemoteMediaClient.seek. */
public class MediaSeekOptions {
    private final long position;

    private MediaSeekOptions(long position) {
        this.position = position;
    }

    /** The target position in milliseconds. */
    public long getPosition() {
        return position;
    }

    public static class Builder {
        private long position;

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public MediaSeekOptions build() {
            return new MediaSeekOptions(position);
        }
    }
}
