/*
 * String and size helpers: appendInt joins text with a number, computeSize adds two values to
 * SizeCalc.sizeOf.
 */
package unnamed;

public abstract class SizeUtils {
    public static String appendInt(String text, int i) {
        return new StringBuilder(text).append(i).toString();
    }

    public static int computeSize(int i, int i2, int i3) {
        return i2 + SizeCalc.sizeOf(i) + i3;
    }
}
