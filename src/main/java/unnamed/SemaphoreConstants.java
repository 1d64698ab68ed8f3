package unnamed;

public abstract class SemaphoreConstants {

   public static final a2 broken = new a2("BROKEN", 5);
   public static final a2 cancelled = new a2("CANCELLED", 5);
   /**
    * Read through cW.U under the named keys, with defaults of 100 spin cycles and 16 per segment.
    */
   public static final int maxSpinCycles = cW.U("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 0, 0, 12);
   public static final a2 permit = new a2("PERMIT", 5);
   public static final int segmentSize = cW.U("kotlinx.coroutines.semaphore.segmentSize", 16, 0, 0, 12);
   public static final a2 taken = new a2("TAKEN", 5);
}
