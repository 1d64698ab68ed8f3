/*
 * A Guava Supplier that returns, on every get call, the same object it was given at construction;
 * it can also be serialised.
 */
package unnamed;

import com.google.common.base.Supplier;
import java.io.Serializable;

public final class ConstantSupplier implements Supplier, Serializable {
    public final Object value;

    public ConstantSupplier(Object value) {
        this.value = value;
    }

    @Override
    public final Object get() {
        return this.value;
    }

}
