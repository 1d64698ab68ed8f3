/*
 * Segment in a chain whose single atomic int counts the pointers held on it in the bits from 16
 * up, with the whole value compared against getMaxSlots(). The segment counts as removed once that
 * int equals getMaxSlots(), meaning no pointers and low bits equal to the slot count, and it has a
 * next segment. acquire refuses a removed segment, and release reports whether it just became
 * removed. For example, with 32 slots, 65568 means one pointer and 32 in the low bits, and release
 * brings it to 32, which with a next segment returns true.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public abstract class PointerSegment extends ChannelSegment implements Cancellable {
   // the pointer count is kept above bit 16 of cleanedAndPointers$volatile
   public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(PointerSegment.class, "cleanedAndPointers$volatile");
   public final long id;
   private volatile int cleanedAndPointers$volatile;

   public PointerSegment(long id, PointerSegment prev, int startPointers) {
      super(prev);
      this.id = id;
      // New segments start with startPointers pointers and zero in the low bits.
      this.cleanedAndPointers$volatile = startPointers << 16;
   }

   public final boolean acquire() {
      // Retries when compareAndSet loses to another thread that changed the int between the read
      // and the swap. Adding 65536 adds one pointer.
      while (true) {
         int state = cleanedAndPointersUpdater.get(this);
         if (state == this.getMaxSlots()) {
            Object next = NEXT_UPDATER.get(this);
            ChannelSegment nextSegment;
            // The sentinel in the next link counts as no next segment, the same as null, so a
            // segment with no successor is never treated as removed.
            if (next == Network2.sentinel) {
               nextSegment = null;
            } else {
               nextSegment = (ChannelSegment) next;
            }

            if (nextSegment != null) {
               return false;
            }
         }

         if (cleanedAndPointersUpdater.compareAndSet(this, state, 65536 + state)) {
            return true;
         }
      }
   }

   public abstract int getMaxSlots();

   @Override
   public final boolean isRemoved() {
      if (cleanedAndPointersUpdater.get(this) == this.getMaxSlots()) {
         Object next = NEXT_UPDATER.get(this);
         ChannelSegment nextSegment;
         if (next == Network2.sentinel) {
            nextSegment = null;
         } else {
            nextSegment = (ChannelSegment) next;
         }

         if (nextSegment != null) {
            return true;
         }
      }

      return false;
   }

   public abstract void onSlotCleaned(int index);

   public final boolean release() {
      // The decrement happens whether or not it makes the segment removed. True tells the caller
      // it dropped the last pointer on a segment that is now removed.
      if (cleanedAndPointersUpdater.addAndGet(this, -65536) == this.getMaxSlots()) {
         Object next = NEXT_UPDATER.get(this);
         ChannelSegment nextSegment;
         if (next == Network2.sentinel) {
            nextSegment = null;
         } else {
            nextSegment = (ChannelSegment) next;
         }

         if (nextSegment != null) {
            return true;
         }
      }

      return false;
   }
}
