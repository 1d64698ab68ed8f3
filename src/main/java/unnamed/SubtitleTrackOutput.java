package unnamed;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import java.io.EOFException;
import java.io.IOException;

/**
 * Formats the cue decoder accepts are parsed into cues before they reach delegate; all others pass
 * straight through. Pending sample bytes sit in buffer between bufferStart and bufferEnd.
 */
public final class SubtitleTrackOutput implements SQ {

  public byte[] buffer;
  public int bufferEnd;
  public int bufferStart;
  public final EN cueDecoder;
  public final SQ delegate;
  public GN drmHelper;
  public Dm format;
  public final eD pendingData;
  public final pZ scratch;

  public SubtitleTrackOutput(SQ delegate, EN cueDecoder) {
    this.delegate = delegate;
    this.cueDecoder = cueDecoder;
    this.scratch = new pZ(19);
    this.bufferStart = 0;
    this.bufferEnd = 0;
    this.buffer = Util.EMPTY_BYTE_ARRAY;
    this.pendingData = new eD();
  }

  public final void a(Dm format) {
    format.n.getClass();
    String mimeType = format.n;
    boolean isText;
    if (MimeTypes.getTrackType(mimeType) == 3) {
      isText = true;
    } else {
      isText = false;
    }

    StateChecks.checkArgument(isText);
    // The parser is chosen again only when the format changes.
    if (!format.equals(this.format)) {
      this.format = format;
      EN decoder = this.cueDecoder;
      if (decoder.b(format)) {
        this.drmHelper = decoder.g(format);
      } else {
        this.drmHelper = null;
      }
    }

    GN parser = this.drmHelper;
    SQ output = this.delegate;
    if (parser == null) {
      output.a(format);
    } else {
      // samples are handed on as parsed cues instead of the original subtitle format
      Cm builder = format.a();
      builder.m = MimeTypes.normalizeMimeType("application/x-media3-cues");
      builder.i = mimeType;
      builder.r = Long.MAX_VALUE;
      builder.G = this.cueDecoder.k(format);
      output.a(new Dm(builder));
    }
  }

  public final void b(long timeUs, int flags, int size, int offset, RQ cryptoData) {
    GN parser = this.drmHelper;
    SQ output = this.delegate;
    if (parser == null) {
      output.b(timeUs, flags, size, offset, cryptoData);
    } else {
      boolean unencrypted;
      if (cryptoData == null) {
        unencrypted = true;
      } else {
        unencrypted = false;
      }

      Assertions.checkArgument(unencrypted, "DRM on subtitles is not supported");
      // The sample ends offset bytes before bufferEnd. With bufferEnd 100, size 30 and offset 10,
      // it spans bytes 60 to 89.
      int sampleStart = this.bufferEnd - offset - size;
      parser.a(this.buffer, sampleStart, size, FN.c, new Ef(this, timeUs, flags));
      // Bytes up to the parsed sample's end are dropped. Once nothing is pending, both indices
      // return to 0 and the buffer is reused from the front.
      this.bufferStart = sampleStart + size;
      if (this.bufferStart == this.bufferEnd) {
        this.bufferStart = 0;
        this.bufferEnd = 0;
      }

    }
  }

  public final void c(eD data, int length, int part) {
    GN parser = this.drmHelper;
    SQ output = this.delegate;
    if (parser == null) {
      output.c(data, length, part);
    } else {
      // Bytes are only appended here; nothing reaches delegate until b() parses them.
      this.ensureBufferCapacity(length);
      data.e(this.buffer, this.bufferEnd, length);
      this.bufferEnd += length;
    }
  }

  public final int e(cf input, int length, boolean allowEndOfInput) throws IOException {
    GN parser = this.drmHelper;
    SQ output = this.delegate;
    if (parser == null) {
      return output.e(input, length, allowEndOfInput);
    } else {
      this.ensureBufferCapacity(length);
      int read = input.y(this.buffer, this.bufferEnd, length);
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
    if(capacity - end < needed) {
      int pending = end - start;
      // Compacts the pending bytes to the front and grows only when that is too small. With 40
      // pending and 100 needed, the new size is max(80, 140) = 140. Otherwise the same array is
      // reused, and arraycopy handles the overlap.
      int newSize = Math.max(pending * 2, pending + needed);
      byte[] oldBuffer = this.buffer;
      byte[] newBuffer = oldBuffer;
      if(newSize > oldBuffer.length) {
        newBuffer = new byte[newSize];
      }

      System.arraycopy(oldBuffer, start, newBuffer, 0, pending);
      this.bufferStart = 0;
      this.bufferEnd = pending;
      this.buffer = newBuffer;
    }

  }
}
