package unnamed;

import java.io.Closeable;
import kotlinx.coroutines.CoroutineDispatcher;

public abstract class KeyedCloseable extends CoroutineDispatcher implements Closeable {

    static {
        // Class initialisation fails if the shared base key is null.
        Checks.checkNotNullParameter(CoroutineDispatcher.Key, "baseKey");
    }

}
