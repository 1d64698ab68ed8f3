package unnamed;

import androidx.media3.common.util.Util;

/** A {@link PositionSeekMap} backed by one of several seek sources, selected by {@link #kind}. */
public class SeekMapImpl implements PositionSeekMap {

 /** 0: a track seek group, 1: stream metadata with a seek table, 2: fixed seek points. */
 public int kind;
 /** The duration, or for kind 1 the offset added to every seek position. */
 public final long durationUs;
 public final Object seekMap;

 public SeekMapImpl(Object seekMap, long durationUs, int kind) {
  this.kind = kind;
  this.seekMap = seekMap;
  this.durationUs = durationUs;
 }

 public SeekMapImpl(long durationUs) {
  this(durationUs, 0L);
 }

 public SeekMapImpl(long durationUs, long startPosition) {
  kind = 2;
  this.durationUs = durationUs;
  SeekPosition start = startPosition == 0L ? SeekPosition.START : new SeekPosition(0L, startPosition);
  seekMap = new SeekPointPair(start, start);
 }

 @Override
 public final boolean isSeekable() {
  switch (kind) {
   case 0:
    return true;
   case 1:
    return true;
   default:
    return false;
  }
 }

 @Override
 public final SeekPointPair getSeekPoints(long positionUs) {
  switch (kind) {
   case 0:
    {
     TrackSeekGroup group = (TrackSeekGroup) seekMap;
     SeekPointPair best = group.trackSeekers[0].getSeekPoints(positionUs);
     // Keep the seek points whose first position is the earliest across all tracks.
     for (int i = 1; i < group.trackSeekers.length; i++) {
      SeekPointPair candidate = group.trackSeekers[i].getSeekPoints(positionUs);
      if (candidate.first.position < best.first.position) {
       best = candidate;
      }
     }
     return best;
    }
   case 1:
    {
     StreamMetadata metadata = (StreamMetadata) seekMap;
     StateChecks.checkNotNull(metadata.seekTable);
     SeekTable seekTable = metadata.seekTable;
     long[] sampleNumbers = (long[]) seekTable.pointSampleNumbers;
     int index =
       Util.binarySearchFloor(
         sampleNumbers,
         Util.constrainValue(metadata.sampleRate * positionUs / 1000000L, 0L, metadata.totalSamples - 1L),
         true, false);
     long sampleNumber = index == -1 ? 0L : sampleNumbers[index];
     long[] offsets = (long[]) seekTable.pointOffsets;
     long offset = index != -1 ? offsets[index] : 0L;
     int sampleRate = metadata.sampleRate;
     long timeUs = sampleNumber * 1000000L / sampleRate;
     long firstFrameOffset = this.durationUs;
     SeekPosition first = new SeekPosition(timeUs, offset + firstFrameOffset);
     SeekPointPair points;
     if (timeUs != positionUs && index != sampleNumbers.length - 1) {
      index++;
      long nextSampleNumber = sampleNumbers[index];
      long nextOffset = offsets[index];
      long nextTimeUs = nextSampleNumber * 1000000L / sampleRate;
      SeekPosition second = new SeekPosition(nextTimeUs, firstFrameOffset + nextOffset);
      points = new SeekPointPair(first, second);
     } else {
      points = new SeekPointPair(first, first);
     }
     return points;
    }
   default:
    return (SeekPointPair) seekMap;
  }
 }

 @Override
 public final long getDurationUs() {
  switch (kind) {
   case 0:
    return durationUs;
   case 1:
    return ((StreamMetadata) seekMap).getDurationUs();
   default:
    return durationUs;
  }
 }
}
