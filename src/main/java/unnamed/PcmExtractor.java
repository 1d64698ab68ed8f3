package unnamed;

import androidx.media3.common.MimeTypes;

import java.io.IOException;

/**
 * Reads a stream as raw bytes into one track. State 1 means reading, 2 means ended, and the
 * initial 0 means k() has not run yet.
 */
public final class PcmExtractor implements Fl {

   public final int headerSize;
   public Hl output;
   public final String mimeType;
   public SQ trackOutput;
   public final int magic;
   public int sampleCount;
   public int state;

   public PcmExtractor(String mimeType, int magic, int headerSize) {
      this.magic = magic;
      this.headerSize = headerSize;
      this.mimeType = mimeType;
   }

   public final void a() {}

   public final boolean d(Gl input) {
      int length = this.headerSize;
      int expected = this.magic;
      boolean valid;
      // The magic check needs both magic and headerSize; -1 in either makes valid false.
      if(expected != -1 && length != -1) {
         valid = true;
      } else {
         valid = false;
      }

      StateChecks.checkState(valid);
      eD header = new eD(length);
      ((mg)input).l(header.a, 0, length, false);
      boolean matches;
      if(header.A() == expected) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   public final void h(long position, long timeUs) {
      // A seek to position 0, or any seek while reading, restarts the count. A later seek after
      // end of input keeps state 2.
      if(position == 0L || this.state == 1) {
         this.state = 1;
         this.sampleCount = 0;
      }

   }

   public final void k(Hl output) {
      this.output = output;
      SQ track = output.q(1024, 4);
      this.trackOutput = track;
      Cm builder = new Cm();
      builder.m = MimeTypes.normalizeMimeType(this.mimeType);
      track.a(new Dm(builder));
      this.output.o();
      this.output.v(new OL());
      this.state = 1;
   }

   public final int m(Gl input, hm position) throws IOException {
      int state = this.state;
      if(state != 1) {
         if(state == 2) {
            return -1;
         } else {
            // Calling m() before k() lands here, because state is still 0.
            throw new IllegalStateException();
         }
      } else {
         SQ track = this.trackOutput;
         track.getClass();
         int read = track.e(input, 1024, true);
         if(read == -1) {
            this.state = 2;
            // At end of input the whole stream is written as one sample at time 0, with size
            // sampleCount.
            this.trackOutput.b(0L, 1, this.sampleCount, 0, null);
            this.sampleCount = 0;
         } else {
            this.sampleCount += read;
         }

         // Returns 0 even on the read that hit end of input; the next call returns -1.
         return 0;
      }
   }
}
