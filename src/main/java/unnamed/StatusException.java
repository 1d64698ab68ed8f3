package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Carries a Play services Status as an ApiResultException.
 */
public final class StatusException extends ApiResultException {
   public StatusException(Status status) {
      super(status);
   }
}
