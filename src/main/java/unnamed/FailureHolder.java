/*
 * Wraps a non-null Throwable; getClass in the constructor throws NullPointerException on null.
 */
package unnamed;

public final class FailureHolder {

    static {
        new FailureHolder(new ProtoException("Failure occurred while trying to finish a future.", 2));
    }

    public final Throwable failure;

    public FailureHolder(Throwable failure) {
        failure.getClass();
        this.failure = failure;
    }
}
