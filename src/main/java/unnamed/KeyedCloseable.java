package unnamed;

import java.io.Closeable;

public abstract class KeyedCloseable extends KeyedBase implements Closeable {

    static {
        // Class initialisation fails if the shared base key is null.
        Checks.checkNotNullParameter(KeyedBase.key, "baseKey");
    }

}
