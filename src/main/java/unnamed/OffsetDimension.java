/*
 * Dimension that adds a fixed offset to another Dimension's resolved value and clamps the result
 * at zero.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetDimension implements Dimension {
    public final Dimension inner;
    public final float offset;

    public OffsetDimension(float offset, Dimension inner) {
        // Flatten nested offsets into a single wrapper.
        while (inner instanceof OffsetDimension) {
            // For example, an offset of 2 around an offset of 3 around d ends as one wrapper with
            // offset 5 and inner d.
            offset += ((OffsetDimension) inner).offset;
            inner = ((OffsetDimension) inner).inner;
        }
        this.inner = inner;
        this.offset = offset;
    }

    @Override
    public final float resolve(RectF bounds) {
        // With inner 4 and offset -10 the sum is -6, which is clamped to 0.
        return Math.max(0.0F, inner.resolve(bounds) + offset);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OffsetDimension)) {
            return false;
        }
        OffsetDimension that = (OffsetDimension) other;
        // Equality and hashing use the flattened inner and total offset, so nested wrappers with
        // the same total compare equal.
        return inner.equals(that.inner) && offset == that.offset;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{inner, offset});
    }
}
