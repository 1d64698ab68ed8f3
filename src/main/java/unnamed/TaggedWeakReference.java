package unnamed;

import java.lang.ref.WeakReference;
import kotlin.jvm.internal.Intrinsics;

/** A {@link WeakReference} that also carries an {@link Object} tag. */
public final class TaggedWeakReference extends WeakReference {

    public final Object tag;

    public TaggedWeakReference(ContextReferent referent, Object tag) {
        super(referent);
        Intrinsics.checkNotNullParameter(referent, "referent");
        this.tag = tag;
    }
}
