package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a thrown exception as a value. equals compares the exceptions through Intrinsics.areEqual, and hashCode
 * uses the exception's own hash.
 */
public final class Failure implements Serializable {
   public final Throwable exception;

   public Failure(Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      this.exception = exception;
   }

   public final boolean equals(Object other) {
      boolean result;
      if(other instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)other).exception)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final int hashCode() {
      return this.exception.hashCode();
   }

   public final String toString() {
      return "Failure(" + this.exception + ')';
   }
}
