package unnamed;

public abstract class SemaphoreConstants {

   public static final Symbol broken = new Symbol("BROKEN", 5);
   public static final Symbol cancelled = new Symbol("CANCELLED", 5);
   /**
    * Read through SystemProps.systemProp under the named keys, with defaults of 100 spin cycles and 16 per segment.
    */
   public static final int maxSpinCycles = SystemProps.systemProp("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
   public static final Symbol permit = new Symbol("PERMIT", 5);
   public static final int segmentSize = SystemProps.systemProp("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
   public static final Symbol taken = new Symbol("TAKEN", 5);
}
