/*
 * Abstract FlagsBase subclass that exposes zero as the no-flags constant.
 */
package unnamed;

public abstract class DefaultFlags extends FlagsBase {
   public static final int NO_FLAGS = 0;

   public DefaultFlags() {
      super();
   }
}
