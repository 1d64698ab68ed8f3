/*
 * Holds the shared state and logic behind three subclass roles: iterating a MapBuilder with
 * modification checks, reading shorts from a ByteBuffer table, and reading or writing a typed View
 * tag with an SDK-level fallback. Which methods are valid depends on what backingMap holds, since
 * each method casts it to MapBuilder, ByteBuffer or Class. In the iterator role minSdk holds the
 * index of the entry last returned, and -1 means there is none.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

// Shared base whose fields serve as map iterator state, buffer table offsets
// or view tag property settings, depending on the subclass.
public abstract class ViewTagIterator {
    public Object backingMap;
    public int cursor;
    public int expectedModCount;
    public int minSdk;

    /**
     * Lazily creates the shared PlatformSupport cache with argument 16 on first construction.
     */
    public ViewTagIterator() {
        if (PlatformSupport.cache == null) {
            PlatformSupport.cache = new PlatformSupport(16);
        }
    }

    /**
     * Returns the short at offset minSdk + i when i is below the bound held in expectedModCount,
     * else 0; with bound 8 and i 10 the result is 0.
     */
    public int readShort(int i) {
        return i < this.expectedModCount ? ((ByteBuffer) this.backingMap).getShort(this.minSdk + i) : 0;
    }

    public abstract boolean shouldWriteTag(Object obj, Object obj2);

    public abstract Object createTag(View view);

    public abstract void writeTag(View view, Object tag);

    public void checkForComodification() {
        // A modCount that differs from the synced value means the map changed outside this
        // iterator.
        if (((MapBuilder) this.backingMap).modCount != this.expectedModCount) {
            throw new ConcurrentModificationException();
        }
    }

    public boolean hasNext() {
        return this.cursor < ((MapBuilder) this.backingMap).length;
    }

    public void remove() {
        checkForComodification();
        if (this.minSdk == -1) {
            throw new IllegalStateException("Call next() before removing element from the iterator.".toString());
        }
        MapBuilder map = (MapBuilder) this.backingMap;
        // After removal the current index is cleared, so a second remove without next() throws,
        // and the expected count is resynced to accept this iterator's own change.
        map.checkIsMutable();
        map.removeEntryAt(this.minSdk);
        this.minSdk = -1;
        this.expectedModCount = map.modCount;
    }

    public Object getTagValue(View view) {
        // At or above minSdk the subclass reads the property directly; below it, the value lives
        // in the view tag keyed by cursor and is returned only if it is an instance of the Class
        // in backingMap.
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            return createTag(view);
        }
        Object tag = view.getTag(this.cursor);
        if (((Class) this.backingMap).isInstance(tag)) {
            return tag;
        }
        return null;
    }

    public void setTagValue(View view, Object value) {
        if (Build.VERSION.SDK_INT >= this.minSdk) {
            writeTag(view, value);
        } else if (shouldWriteTag(getTagValue(view), value)) {
            View.AccessibilityDelegate del = view.getAccessibilityDelegate();
            AccessibilityDelegateCompat compat;
            if (del == null) {
                compat = null;
            } else if (del instanceof AccessibilityDelegateAdapter) {
                compat = ((AccessibilityDelegateAdapter) del).mCompat;
            } else {
                compat = new AccessibilityDelegateCompat(del);
            }
            if (compat == null) {
                compat = new AccessibilityDelegateCompat();
            }
            view.setAccessibilityDelegate(compat.bridge);
            view.setTag(this.cursor, value);
            if (view.getParent() != null) view.getParent().notifySubtreeAccessibilityStateChanged(view, view, this.expectedModCount);
        }
    }

    public void skipRemoved() {
        while (true) {
            int i = this.cursor;
            MapBuilder map = (MapBuilder) this.backingMap;
            // Advances past slots whose presenceArray entry is negative, stopping at the first
            // present slot or at length.
            if (i < map.length && map.presenceArray[i] < 0) {
                this.cursor = i + 1;
            } else {
                return;
            }
        }
    }

    // Leaves the shared cache untouched.
    public ViewTagIterator(int i) {}
}
