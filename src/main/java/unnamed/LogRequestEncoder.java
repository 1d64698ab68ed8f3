/*
 * Writes a log batch's request list under the single field "logRequest". The class holds no state,
 * so one shared instance serves every call.
 */
package unnamed;

import java.io.IOException;

public final class LogRequestEncoder implements EventHandler {
  public static final LogRequestEncoder instance = new LogRequestEncoder();
  public static final FieldDescriptor logRequestKey = FieldDescriptor.of("logRequest");

  @Override
  public final void encode(Object obj, Object objectEncoderContext) throws IOException {
    // Both casts throw ClassCastException if the object is not a LogBatchValue or the context is
    // not an ExceptionHolder.
    LogBatch logRequest = (LogBatch) obj;
    ExceptionHolder objectEncoderContext2 = (ExceptionHolder) objectEncoderContext;
    objectEncoderContext2.add(logRequestKey, ((LogBatchValue) logRequest).requests);
  }
}
