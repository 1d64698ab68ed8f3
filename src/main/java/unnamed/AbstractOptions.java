/*
 * Abstract subclass of Assertions that declares no members of its own.
 */
package unnamed;

public abstract class AbstractOptions extends Assertions {
}
