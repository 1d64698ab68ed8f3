package unnamed;

import java.util.Iterator;

public final class IterableWrapper implements Iterable, MappedMarker {
    public final ItemSequence sequence;

    @Override
    public final Iterator iterator() {
        return this.sequence.iterator();
    }

    public IterableWrapper(GeneratedSequence sequence) {
        this.sequence = sequence;
    }
}
