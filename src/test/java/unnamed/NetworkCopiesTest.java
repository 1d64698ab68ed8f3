/*
 * Checks header lookup and printing, and that the TLS platform builds its provider list without
 * null entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class NetworkCopiesTest {
    @Test
    public void headersFindTheLastValueWhateverTheCaseAndHideSecrets() {
        // Names and values alternate in one flat array: three pairs.
        Headers headers = new Headers(new String[]{"Accept", "text/html", "Cookie", "id=1", "accept", "*/*"});
        // Lookup ignores case, and with two Accept names the later value wins.
        assertEquals("*/*", headers.get("ACCEPT"));
        assertNull(headers.get("Host"));
        assertEquals(3, headers.size());
        // The Cookie value is masked in toString while the other values print as given.
        assertEquals("Accept: text/html\nCookie: \u2588\u2588\naccept: */*\n", headers.toString());
        Iterator it = headers.iterator();
        NamedValue first = (NamedValue) it.next();
        assertEquals("Accept", first.name);
        assertEquals("text/html", first.value);
        // The builder keeps the flat form: six entries for three pairs.
        assertEquals(6, headers.newBuilder().namesAndValues.size());
    }

    @Test
    public void tlsPlatformLeavesOutTheProvidersThisMachineLacks() {
        AndroidTlsPlatform platform = new AndroidTlsPlatform();
        // Off Android the API 29 provider is absent, and no provider may be null.
        assertTrue(platform.providers.stream().noneMatch(p -> p == null));
        assertTrue(platform.isCleartextTrafficPermitted("updates.example"));
    }
}
