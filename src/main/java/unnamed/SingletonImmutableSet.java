/*
 * Holds exactly one element and answers set queries against it: size is fixed at one, and
 * iteration goes through a one-element java.util set.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

/** A set of one element (guava's SingletonImmutableSet). */
public final class SingletonImmutableSet extends ImmutableHashSet {
    private final Object element;

    public SingletonImmutableSet(Object element) {
        this.element = element;
    }

    @Override
    public boolean contains(Object target) {
        return element.equals(target);
    }

    @Override
    public Iterator iterator() {
        return Collections.singleton(element).iterator();
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public int hashCode() {
        // This equals the sum of element hashes, which is the hash the Set contract requires.
        return element.hashCode();
    }
}
