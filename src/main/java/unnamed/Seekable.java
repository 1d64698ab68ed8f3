/*
 * Contract for a named item with duration, index and time seeking.
 */
package unnamed;

public interface Seekable extends Named {
    long getDuration();

    int getIndex();

    long seekToTime(long time);
}
