/*
 * Holds a reusable byte buffer, a clock and three time markers, and can feed an empty frame to an
 * extractor input.
 */
package unnamed;

import androidx.media3.common.util.Util;

public final class FrameWriter {
   public final ByteBuffer2 buffer;
   public final int bufferSize;
   public final Timestamp clock;
   public boolean flagD;
   public boolean flagE;
   public boolean flagF;
   public long firstTime;
   public long secondTime;
   public long thirdTime;

   public FrameWriter() {
      this.bufferSize = 112800;
      this.clock = new Timestamp(0L);
      // Long.MIN_VALUE + 1 is media3's C.TIME_UNSET, so all three times start unset.
      this.firstTime = -9223372036854775807L;
      this.secondTime = -9223372036854775807L;
      this.thirdTime = -9223372036854775807L;
      this.buffer = new ByteBuffer2();
   }

   public final void writeEmptyFrame(BytesExtractorInput input) {
      byte[] bytes = Util.EMPTY_BYTE_ARRAY;
      ByteBuffer2 buffer = this.buffer;
      buffer.reset(bytes, bytes.length);
      this.flagD = true;
      // Resets the input's peek position to 0 after the buffer is emptied.
      input.peekBufferPosition = 0;
   }
}
