/*
 * Wraps a TrackOutput and decides per format whether subtitle samples are parsed. format() must
 * come before the sample calls, because currentSubtitleParser chooses between passthrough and
 * buffering. In parsing mode, sampleData appends bytes to buffer. sampleMetadata then finds the
 * sample by counting back from bufferEnd, parses it into cues sent through CueSampleOutput, and
 * advances bufferStart. A format that the factory supports is announced downstream as the cues
 * MIME type, with the original type kept in codecs.
 */
package unnamed;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import java.io.EOFException;
import java.io.IOException;

/**
 * Formats the subtitle parser factory accepts are parsed into cues before they reach delegate; all others pass
 * straight through. Pending sample bytes sit in buffer between bufferStart and bufferEnd.
 */
public final class SubtitleTrackOutput implements TrackOutput {

  public byte[] buffer;
  public int bufferEnd;
  public int bufferStart;
  public final SubtitleParserFactory subtitleParserFactory;
  public final TrackOutput delegate;
  public SubtitleParser currentSubtitleParser;
  public TrackFormat format;
  public final ByteBuffer2 parsableScratch;
  public final CueEncoder cueEncoder;

  public SubtitleTrackOutput(TrackOutput delegate, SubtitleParserFactory subtitleParserFactory) {
    this.delegate = delegate;
    this.subtitleParserFactory = subtitleParserFactory;
    this.cueEncoder = new CueEncoder(19);
    this.bufferStart = 0;
    this.bufferEnd = 0;
    this.buffer = Util.EMPTY_BYTE_ARRAY;
    this.parsableScratch = new ByteBuffer2();
  }

  public final void format(TrackFormat format) {
    // getClass throws a NullPointerException when the format has no sample MIME type.
    format.sampleMimeType.getClass();
    String mimeType = format.sampleMimeType;
    boolean isText;
    // Track type 3 is C.TRACK_TYPE_TEXT, and any other type fails checkArgument.
    if (MimeTypes.getTrackType(mimeType) == 3) {
      isText = true;
    } else {
      isText = false;
    }

    StateChecks.checkArgument(isText);
    // A parser is created only when the format changes; an equal format keeps the existing parser.
    if (!format.equals(this.format)) {
      this.format = format;
      SubtitleParserFactory factory = this.subtitleParserFactory;
      if (factory.supportsFormat(format)) {
        this.currentSubtitleParser = factory.create(format);
      } else {
        this.currentSubtitleParser = null;
      }
    }

    SubtitleParser parser = this.currentSubtitleParser;
    TrackOutput output = this.delegate;
    if (parser == null) {
      output.format(format);
    } else {
      // samples are handed on as parsed cues instead of the original subtitle format
      FormatBuilder builder = format.buildUpon();
      builder.sampleMimeType = MimeTypes.normalizeMimeType("application/x-media3-cues");
      builder.codecs = mimeType;
      builder.subsampleOffsetUs = Long.MAX_VALUE;
      builder.cueReplacementBehavior = this.subtitleParserFactory.getCueReplacementBehavior(format);
      output.format(new TrackFormat(builder));
    }
  }

  public final void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData2 cryptoData) {
    SubtitleParser parser = this.currentSubtitleParser;
    TrackOutput output = this.delegate;
    if (parser == null) {
      output.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    } else {
      boolean unencrypted;
      if (cryptoData == null) {
        unencrypted = true;
      } else {
        unencrypted = false;
      }

      Assertions.checkArgument(unencrypted, "DRM on subtitles is not supported");
      // Example: bufferEnd 100, size 40 and offset 10 put the sample at bytes 50 to 89, and
      // bufferStart becomes 90, leaving 10 bytes pending. With offset 0 the buffer is emptied and
      // both indexes reset to 0.
      int sampleStart = this.bufferEnd - offset - size;
      parser.parse(this.buffer, sampleStart, size, OutputOptions.ALL, new CueSampleOutput(this, timeUs, flags));
      this.bufferStart = sampleStart + size;
      if (this.bufferStart == this.bufferEnd) {
        this.bufferStart = 0;
        this.bufferEnd = 0;
      }

    }
  }

  public final void sampleData(ByteBuffer2 data, int length, int part) {
    SubtitleParser parser = this.currentSubtitleParser;
    TrackOutput output = this.delegate;
    if (parser == null) {
      output.sampleData(data, length, part);
    } else {
      // Bytes are only appended here; nothing reaches delegate until sampleMetadata() parses them.
      this.ensureBufferCapacity(length);
      data.readBytes(this.buffer, this.bufferEnd, length);
      this.bufferEnd += length;
    }
  }

  public final int sampleData(DataSource input, int length, boolean allowEndOfInput) throws IOException {
    SubtitleParser parser = this.currentSubtitleParser;
    TrackOutput output = this.delegate;
    if (parser == null) {
      return output.sampleData(input, length, allowEndOfInput);
    } else {
      this.ensureBufferCapacity(length);
      // input.read may return fewer bytes than length, so bufferEnd advances only by the count
      // actually read.
      int read = input.read(this.buffer, this.bufferEnd, length);
      if (read == -1) {
        if (!allowEndOfInput) {
          throw new EOFException();
        } else {
          return -1;
        }
      } else {
        this.bufferEnd += read;
        return read;
      }
    }
  }

  public final void ensureBufferCapacity(int needed) {
    int capacity = this.buffer.length;
    int end = this.bufferEnd;
    int start = this.bufferStart;
    // Example: capacity 64, start 20, end 60 and needed 10 give pending 40 and newSize max(80, 50)
    // = 80, above 64. A new array is allocated, 40 bytes are copied, and start becomes 0 with end
    // 40. When newSize fits the current capacity, the pending bytes are shifted to the front of
    // the same array instead.
    if(capacity - end < needed) {
      int pending = end - start;
      int newSize = Math.max(pending * 2, pending + needed);
      byte[] oldBuffer = this.buffer;
      byte[] newBuffer = oldBuffer;
      if(newSize > oldBuffer.length) {
        newBuffer = new byte[newSize];
      }

      // System.arraycopy handles the overlapping copy when old and new buffers are the same array.
      System.arraycopy(oldBuffer, start, newBuffer, 0, pending);
      this.bufferStart = 0;
      this.bufferEnd = pending;
      this.buffer = newBuffer;
    }

  }
}
