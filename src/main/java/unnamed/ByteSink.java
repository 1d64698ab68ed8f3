package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface ByteSink extends Closeable, Flushable {
    BufferHandle buffer();

    @Override
    void close();

    @Override
    void flush() throws IOException;

    void write(SegmentBuffer source, long byteCount);
}
