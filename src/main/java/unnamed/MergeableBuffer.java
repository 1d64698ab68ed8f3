package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A subclass of {@link InputSampleBuffer} which can contain data from multiple individual buffers.
 */
public final class MergeableBuffer extends InputSampleBuffer {

 /** The maximum number of frames to merge. */
 public int maxFrames;

 public int frameCount;
 public long lastTimeUs;

 public MergeableBuffer(int mode) {
  super(mode);
 }

 @Override
 public final void clear() {
  super.clear();
  frameCount = 0;
 }

 /**
  * @param buffer the buffer from which to append data. Must not have the flags 1 << 30, 1 << 28
  *     or 4 set.
  * @return Boolean for if the buffer was successfully appended.
  */
 public final boolean appendFrom(InputSampleBuffer buffer) {
  StateChecks.checkArgument(!buffer.hasFlag(1073741824));
  StateChecks.checkArgument(!buffer.hasFlag(268435456));
  StateChecks.checkArgument(!buffer.hasFlag(4));
  if (hasFrames()) {
   if (frameCount >= maxFrames) {
    return false;
   }
   Buffer otherData = buffer.data;
   if (otherData != null
     && data != null
     && data.position() + otherData.remaining() > 3072000) {
    return false;
   }
  }

  frameCount++;

  boolean isFirstFrame = frameCount == 1;

  if (isFirstFrame) {
   this.timeUs = buffer.timeUs;
   if (buffer.hasFlag(1)) {
    flags = 1;
   }
  }
  ByteBuffer data = buffer.data;
  if (data != null) {
   ensureSpaceForWrite(data.remaining());
   this.data.put(data);
  }
  lastTimeUs = buffer.timeUs;

  return true;
 }

 public final boolean hasFrames() {
  return frameCount > 0;
 }
}
