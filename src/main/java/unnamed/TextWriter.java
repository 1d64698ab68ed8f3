/*
 * Chainable writer of strings and booleans; each put returns a writer and may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface TextWriter {
   TextWriter putString(String value) throws IOException;

   TextWriter putBoolean(boolean value) throws IOException;
}
