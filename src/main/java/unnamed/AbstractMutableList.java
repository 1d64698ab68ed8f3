package unnamed;

import java.util.AbstractList;

/** A list that refuses changes unless it was made mutable (protobuf's AbstractProtobufList). */
public abstract class AbstractMutableList extends AbstractList {
    private final boolean mutable;

    public AbstractMutableList(boolean mutable) {
        this.mutable = mutable;
    }

    public final void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
