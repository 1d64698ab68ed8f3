/*
 * Stores HTTP header fields in one flat array of alternating names and values: pair i has its name
 * at slot 2i and its value at 2i+1. Lookup ignores case and scans from the end. Iteration copies
 * the pairs into NamedValue objects, and newBuilder copies the array into a HeadersBuilder.
 * toString masks the values of headers the HTTP library treats as sensitive.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import okhttp3.internal.Util;

public final class Headers implements Iterable, KMappedMarker {
    public final String[] namesAndValues;

    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    @Override
    public boolean equals(Object obj) {
        // Comparison is element by element over the array, so the same fields in another order or
        // with different name case are not equal.
        return obj instanceof Headers && Arrays.equals(this.namesAndValues, ((Headers) obj).namesAndValues);
    }

    public final String get(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        String[] strArray = this.namesAndValues;
        // Starts at the last name and steps back by 2, so for a repeated name the last occurrence
        // wins; length 6 starts at i = 4.
        int i = strArray.length - 2;
        // Gives the lowest index reachable from i in steps of -2 without going below 0; for i = 4
        // that is 0. For an empty array i is -2 and last is 0, so the loop is skipped and null is
        // returned.
        int last = ProgressionUtilKt.getProgressionLastElement(i, 0, -2);
        if (last <= i) {
            while (true) {
                if (name.equalsIgnoreCase(strArray[i])) {
                    return strArray[i + 1];
                }
                if (i == last) {
                    break;
                }
                i -= 2;
            }
        }
        return null;
    }

    public final String nameAt(int index) {
        // The index counts pairs, not array slots: index 1 reads slot 2.
        return this.namesAndValues[index * 2];
    }

    public final HeadersBuilder newBuilder() {
        HeadersBuilder builder = new HeadersBuilder(0);
        ArrayList builderValues = builder.namesAndValues;
        Intrinsics.checkNotNullParameter(builderValues, "<this>");
        String[] elements = this.namesAndValues;
        Intrinsics.checkNotNullParameter(elements, "elements");
        // The builder's list receives names and values in the same interleaved order.
        builderValues.addAll(Arrays.asList(elements));
        return builder;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.namesAndValues);
    }

    public final String valueAt(int index) {
        return this.namesAndValues[index * 2 + 1];
    }

    @Override
    public final Iterator iterator() {
        int size = this.size();
        NamedValue[] result = new NamedValue[size];
        for (int index = 0; index < size; ++index) {
            String name = this.nameAt(index);
            String value = this.valueAt(index);
            result[index] = new NamedValue(name, value);
        }
        // Each call builds a new array of pairs, so every iterator walks its own copy.
        return ArrayIteratorKt.iterator(result);
    }

    public final int size() {
        return this.namesAndValues.length / 2;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        int length = this.size();
        // Values of sensitive headers are printed as two block characters so they do not appear in
        // logs.
        String str = "\u2588\u2588";
        for (int i = 0; i < length; ++i) {
            String name = this.nameAt(i);
            String value = this.valueAt(i);
            stringBuilder.append(name);
            stringBuilder.append(": ");
            stringBuilder.append(Util.isSensitiveHeader(name) ? str : value);
            stringBuilder.append("\n");
        }
        String result = stringBuilder.toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
        return result;
    }
}
