/*
 * Concrete AndroidSocketAdapter subclass that passes the given class straight to its superclass
 * constructor.
 */
package unnamed;

import okhttp3.internal.platform.android.AndroidSocketAdapter;

public final class ClassReference extends AndroidSocketAdapter {
    public ClassReference(Class cls) {
        super(cls);
    }
}
