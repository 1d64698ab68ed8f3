/*
 * Interface for a sink that exposes an okio Buffer, takes bytes from another Buffer, and can be
 * flushed and closed.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;

public interface ByteSink extends Closeable, Flushable {
    Buffer buffer();

    /**
     * close is redeclared without IOException, so callers need not catch it, unlike flush.
     */
    @Override
    void close();

    @Override
    void flush() throws IOException;

    void write(Buffer source, long byteCount);
}
