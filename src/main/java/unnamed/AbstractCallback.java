/*
 * Abstract base that implements CallbackHandler without adding any members of its own.
 */
package unnamed;

public abstract class AbstractCallback implements CallbackHandler {
}
