/*
 * Holds a static one-entry array of resource attribute ids.
 */
package unnamed;

public abstract class ThemeAttributes {
   public static final int[] attributes = new int[]{2130969727};
}
