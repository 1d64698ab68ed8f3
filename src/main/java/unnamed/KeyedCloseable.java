/*
 * An abstract coroutine dispatcher that can also be closed; its static initialiser only checks
 * that CoroutineDispatcher.Key is non-null.
 */
package unnamed;

import java.io.Closeable;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;

public abstract class KeyedCloseable extends CoroutineDispatcher implements Closeable {

    static {
        Intrinsics.checkNotNullParameter(CoroutineDispatcher.Key, "baseKey");
    }

}
