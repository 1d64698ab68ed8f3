/*
 * Retryable variant that decides from a thrown error whether to try again.
 */
package unnamed;

public interface RetryPredicate extends Retryable {

    boolean shouldRetry(Throwable throwable);
}
