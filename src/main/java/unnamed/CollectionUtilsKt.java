/*
 * Appends every element of an iterable to an ArrayList, using a single bulk addAll when the source
 * is a Collection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

public abstract class CollectionUtilsKt extends CollectionUtilsBase {
    public static void addAll(ArrayList arrayList, Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "elements");
        if (iterable instanceof Collection) {
            arrayList.addAll((Collection) iterable);
        } else {
            // A plain Iterable has no known size, so its elements are added one at a time in
            // iteration order.
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                arrayList.add(it.next());
            }
        }
    }
}
