/*
 * Reads from a connection codec's underlying source through a ForwardingTimeout wrapped around
 * that source's timeout, so this reader's deadlines can be detached on their own. Reads pass
 * straight through. An IOException marks the connection as taking no new exchanges, runs
 * finishClose and is rethrown, while any other exception is rethrown unchanged. finishClose is the
 * step that moves the shared codec state from 5 to 6, and it throws on any state other than 5 or
 * 6.
 */
package unnamed;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.connection.RealConnection;
import okio.Buffer;
import okio.ForwardingTimeout;
import okio.Source;
import okio.Timeout;

public abstract class CodecSource implements Source {
    public boolean closed;
    public final ConnectionCodec connection;
    public final ForwardingTimeout timeout;

    public CodecSource(ConnectionCodec connection) {
        this.connection = connection;
        this.timeout = new ForwardingTimeout(connection.source.timeout());
    }

    // Moves the codec from state 5 to state 6 and detaches the timeout; a codec already in state 6 is left alone.
    public final void finishClose() {
        ConnectionCodec codec = this.connection;
        int state = codec.state;
        if (state != 6) {
            if (state == 5) {
                ForwardingTimeout timeout = this.timeout;
                // The original timeout is captured before the swap, so its deadline and timeout
                // can still be cleared once the forwarding wrapper points at Timeout.NONE.
                Timeout delegate = timeout.delegate();
                timeout.setDelegate(Timeout.NONE);
                delegate.clearDeadline();
                delegate.clearTimeout();
                codec.state = 6;
                return;
            }
            throw new IllegalStateException("state: " + codec.state);
        }
    }

    @Override
    public final Timeout timeout() {
        return this.timeout;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        Intrinsics.checkNotNullParameter(sink, "sink");
        ConnectionCodec codec = this.connection;
        try {
            return codec.source.read(sink, byteCount);
        } catch (Exception e) {
            if (e instanceof IOException) {
                ((RealConnection) codec.connection).setNoNewExchanges(true);
                finishClose();
            }
            // sneakyThrow itself throws the original exception, checked or not, without wrapping
            // it; the throw keyword here only satisfies the compiler, since read declares no
            // checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
