package unnamed;

public final class SlotTable {
   public final Object[] values;
   public final SlotEntry[] slotMeta;
   /**
    * Both arrays have length type and are indexed in parallel.
    */
   public SlotTable(Owner2 executor, int type) {
      this.values = new Object[type];
      this.slotMeta = new SlotEntry[type];
   }
}
