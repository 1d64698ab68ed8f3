/*
 * Holds one SharedObject, created when the class loads and reached through a static field.
 */
package unnamed;

public abstract class SharedInstances {
   public static final SharedObject shared = new SharedObject();
}
