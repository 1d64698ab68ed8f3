/*
 * Wraps a Java Class so it can serve as a KClassHolder without Kotlin reflection. Equality and
 * hash code come from the wrapped class alone, so two wrappers of the same class are equal.
 * toString appends a note that Kotlin reflection is unavailable.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class KotlinClassWrapper implements KClassHolder {
    public final Class jClass;

    public KotlinClassWrapper(Class jClass) {
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof KotlinClassWrapper)) {
            return false;
        }
        return Intrinsics.areEqual(this.jClass, ((KotlinClassWrapper) other).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
