package unnamed;

/**
 * Reader state pairing a payload reader and a timestamp source with a 64-byte scratch buffer.
 */
public final class SampleReader {

 public final TrackPayloadReader track;
 public final Timestamp output;
 public final BitArray buffer;

 public boolean prepared;
 public boolean discontinuity;
 public long lastSampleTimeUs;
 public boolean released;

 public SampleReader(TrackPayloadReader track, Timestamp output) {
  this.track = track;
  this.output = output;
  buffer = new BitArray(new byte[64], 64);
 }
}
