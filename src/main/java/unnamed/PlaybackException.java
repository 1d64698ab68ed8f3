/*
 * Unchecked Android runtime exception that carries only a message string.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class PlaybackException extends AndroidRuntimeException {
   public PlaybackException(String message) {
      super(message);
   }
}
