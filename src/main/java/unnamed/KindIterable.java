/*
 * Kotlin Sequence whose kind chooses which iterator class each iterator() call builds, always
 * passing this instance to it.
 */
package unnamed;

import java.util.Iterator;
import kotlin.sequences.Sequence;

public final class KindIterable implements Sequence {
    public final int kind;
    public final Object owner;
    public final SequenceFunction source;

    public KindIterable(int kind, SequenceFunction source, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        // Kind 0 gives SequenceIterator, 1 gives AlternateKindIterator, and every other value
        // gives FallbackKindIterator.
        switch (this.kind) {
            case 0:
                return new SequenceIterator(this);
            case 1:
                return new AlternateKindIterator(this);
            default:
                return new FallbackKindIterator(this);
        }
    }

    /**
     * Kind 0 with DefaultSequenceFunction.INSTANCE, keeping the given sequence as owner.
     */
    public KindIterable(KindIterable owner) {
        this(0, DefaultSequenceFunction.INSTANCE, owner);
    }
}
