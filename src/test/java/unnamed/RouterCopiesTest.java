/*
 * Checks media route plumbing under Robolectric with Android's Bundle, Parcel and
 * SparseBooleanArray. A route controller is driven before it has a connection, and the requests it
 * sends once connected, and after removal, are recorded as text. A route descriptor is tested for
 * validity of routes read from a bundle, flag building, and text matching, and two parcelables are
 * written into one parcel and read back in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterCopiesTest {
    @Test
    public void routeControllerSendsItsPendingSelectionAndVolumeOnceConnected() {
        List<String> requests = new ArrayList<>();
        ProviderConnection connection = new ProviderConnection() {
            @Override
            public boolean sendRequest(int what, int requestId, int controllerId, Object obj, Bundle data) {
                // Each request is recorded as what:requestId:controllerId plus its bundle keys,
                // sorted through a TreeSet so key order can't vary.
                requests.add(what + ":" + requestId + ":" + controllerId + (data == null ? "" : ":" + String.join(",", new TreeSet<>(data.keySet()))));
                return true;
            }
        };
        List<String> changes = new ArrayList<>();
        RouteProvider provider = new RouteProvider() {
            @Override
            public void onControllersChanged() {
                changes.add("changed");
            }
        };
        RouteSelection controller = new RouteSelection(provider, "tv", null);
        provider.controllers.add(controller);
        // These three calls come before any connection is set.
        controller.select();
        controller.setVolume(5);
        controller.addVolume(2);
        controller.setListener(connection);
        // Once connected, four requests go out with ids 1 to 4 and controller id 1; the last two
        // carry a volume value.
        assertEquals(List.of("3:1:1:routeGroupId,routeId", "5:2:1", "7:3:1:volume", "8:4:1:volume"), requests.subList(0, 4));
        controller.unselectWithReason(2);
        assertEquals("6:5:1:unselectReason", requests.get(4));
        // remove sends one more request, resets the state to 0, drops the controller from the
        // provider, and notifies the provider once.
        controller.remove();
        assertEquals("4:6:1", requests.get(5));
        assertEquals(0, controller.getState());
        assertTrue(provider.controllers.isEmpty());
        assertEquals(List.of("changed"), changes);
        controller.addVolume(1);
        // After removal, a volume change sends nothing.
        assertEquals(6, requests.size());
    }

    @Test
    public void routeDescriptorReadsRoutesBuildsFlagsAndMatchesText() {
        Bundle tv = new Bundle();
        tv.putString("id", "tv");
        tv.putString("name", "Living room");
        Bundle unnamedRoute = new Bundle();
        unnamedRoute.putString("id", "speaker");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("routes", new ArrayList<>(List.of(tv)));
        assertTrue(MediaRouteDescriptor.fromBundle(bundle).toString().endsWith("isValid=true }"));
        bundle.putParcelableArrayList("routes", new ArrayList<>(List.of(tv, unnamedRoute)));
        // Adding a route with an id but no name makes the result report isValid=false.
        assertTrue(MediaRouteDescriptor.fromBundle(bundle).toString().endsWith("isValid=false }"));

        MediaRouteDescriptor flags = new MediaRouteDescriptor(2);
        flags.addRouteId(3);
        flags.addRouteId(1);
        SparseBooleanArray same = new SparseBooleanArray();
        same.append(1, true);
        same.append(3, true);
        // Ids added out of order still build a FlagList equal to an array holding 1 and 3 as true.
        assertEquals(new FlagList(same), flags.build());
        // Once built, the descriptor refuses further ids.
        assertThrows(IllegalStateException.class, () -> flags.addRouteId(4));

        // The lambda classifies a as 0, b as 1 and anything else as 2; with the true flag, a and c
        // match and b doesn't.
        MediaRouteDescriptor text = new MediaRouteDescriptor((chars, start) -> chars.charAt(start) == 'a' ? 0 : chars.charAt(start) == 'b' ? 1 : 2, true);
        assertTrue(text.isTextMatch("a", 0));
        assertFalse(text.isTextMatch("b", 0));
        assertTrue(text.isTextMatch("c", 0));
        // A start of 2 lies past the end of a one-character text and is rejected.
        assertThrows(IllegalArgumentException.class, () -> text.isTextMatch("a", 2));
    }

    @Test
    public void safeParcelablesComeBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        new SearchResultParcelable("Trailer", "https://example.test/t", 3).writeToParcel(parcel, 0);
        // Both objects share one parcel, so they must be read back in the order written.
        new ParcelableVersion().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        SearchResultParcelable back = SearchResultParcelable.CREATOR.createFromParcel(parcel);
        assertEquals("Trailer", back.label);
        assertEquals("https://example.test/t", back.url);
        assertEquals(3, back.sortOrder);
        assertNotNull(ParcelableVersion.CREATOR.createFromParcel(parcel));
        // Position equal to size shows the two reads consumed every written byte.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }
}
