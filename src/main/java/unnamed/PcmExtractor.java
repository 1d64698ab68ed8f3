/*
 * Peeks headerSize bytes and compares the first unsigned 16-bit value with magic to recognise the
 * stream. It then copies the whole input as sample data into a single track declared with the
 * configured MIME type. read() pulls up to 1024 bytes per call and, at end of input, writes one
 * sample covering every byte counted so far. A seek can only restart from the beginning.
 */
package unnamed;

import androidx.media3.common.MimeTypes;

import java.io.IOException;

/**
 * Reads a stream as raw bytes into one track. State 1 means reading, 2 means ended, and the
 * initial 0 means init() has not run yet.
 */
public final class PcmExtractor implements Extractor {

   public final int headerSize;
   public ExtractorOutput output;
   public final String mimeType;
   public TrackOutput trackOutput;
   public final int magic;
   public int sampleCount;
   public int state;

   public PcmExtractor(String mimeType, int magic, int headerSize) {
      this.magic = magic;
      this.headerSize = headerSize;
      this.mimeType = mimeType;
   }

   public final void release() {}

   public final boolean sniff(DataSource input) {
      int length = this.headerSize;
      int expected = this.magic;
      boolean valid;
      // A value of -1 for either magic or headerSize means sniffing is not configured, and
      // checkState then throws.
      if(expected != -1 && length != -1) {
         valid = true;
      } else {
         valid = false;
      }

      StateChecks.checkState(valid);
      ByteBuffer2 header = new ByteBuffer2(length);
      ((BytesExtractorInput)input).peekFully(header.data, 0, length, false);
      boolean matches;
      if(header.readUnsignedShort() == expected) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   public final void seek(long position, long timeUs) {
      // Once ended, only a seek to position 0 restarts reading; any seek during reading resets the
      // count.
      if(position == 0L || this.state == 1) {
         this.state = 1;
         this.sampleCount = 0;
      }

   }

   public final void init(ExtractorOutput output) {
      this.output = output;
      TrackOutput track = output.track(1024, 4);
      this.trackOutput = track;
      FormatBuilder builder = new FormatBuilder();
      builder.sampleMimeType = MimeTypes.normalizeMimeType(this.mimeType);
      track.format(new TrackFormat(builder));
      this.output.endTracks();
      // The output is told that the stream cannot be seeked, which matches seek() only restarting.
      this.output.seekMap(new UnseekableSeekMap());
      this.state = 1;
   }

   public final int read(DataSource input, PositionHolder position) throws IOException {
      int state = this.state;
      if(state != 1) {
         if(state == 2) {
            return -1;
         } else {
            // Calling read() before init() lands here, because state is still 0.
            throw new IllegalStateException();
         }
      } else {
         TrackOutput track = this.trackOutput;
         track.getClass();
         int read = track.sampleData(input, 1024, true);
         if(read == -1) {
            this.state = 2;
            // The whole stream becomes a single sample at time 0. Example: reads of 1024, 1024 and
            // 300 bytes followed by -1 give one sample of 2348 bytes.
            this.trackOutput.sampleMetadata(0L, 1, this.sampleCount, 0, null);
            this.sampleCount = 0;
         } else {
            this.sampleCount += read;
         }

         // The call returns 0 even at end of input; the next call sees state 2 and returns -1.
         return 0;
      }
   }
}
