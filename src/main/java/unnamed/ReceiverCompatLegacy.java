package unnamed;

/**
 * Registers a receiver from API 26 to 32: the same flags-taking registerReceiver call as
 * {@link ReceiverCompat}, which API 26 added.
 */
public abstract class ReceiverCompatLegacy extends ReceiverCompat {
}
