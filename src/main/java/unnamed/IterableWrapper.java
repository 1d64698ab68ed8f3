/*
 * Adapts a Kotlin Sequence to a Java Iterable so it can be used in for-each loops. KMappedMarker
 * marks it as a Kotlin-mapped read-only collection type.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.sequences.Sequence;

public final class IterableWrapper implements Iterable, KMappedMarker {
    public final Sequence sequence;

    @Override
    public final Iterator iterator() {
        // Each call asks the sequence for a new iterator; a sequence that can be iterated only
        // once fails on the second call.
        return this.sequence.iterator();
    }

    public IterableWrapper(Sequence sequence) {
        this.sequence = sequence;
    }
}
