/*
 * Pairs an error message with an ErrorCode: a bare message maps to BAD_REQUEST, while one wrapping
 * an IOException maps to INTERNAL_ERROR.
 */
package unnamed;

import java.io.IOException;

public final class HttpStatusException extends Exception {

    public final ErrorCode status;

    public HttpStatusException(String message) {
        super(message);
        status = ErrorCode.BAD_REQUEST;
    }

    public HttpStatusException(String message, IOException cause) {
        super(message, cause);
        status = ErrorCode.INTERNAL_ERROR;
    }

    public final ErrorCode getStatus() {
        return status;
    }
}
