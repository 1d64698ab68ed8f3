/*
 * Allocates two arrays of length type, matched by index: one for values and one for
 * ThreadContextElement entries.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.ThreadContextElement;

public final class SlotTable {
   public final Object[] values;
   public final ThreadContextElement[] slotMeta;
   public SlotTable(CoroutineContext executor, int type) {
      this.values = new Object[type];
      this.slotMeta = new ThreadContextElement[type];
   }
}
