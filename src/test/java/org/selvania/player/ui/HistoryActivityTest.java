/*
 * Robolectric tests seed WatchHistory, open HistoryActivity and read the list through each row's
 * title view. openWith saves the entries before the activity is built, so the screen reads them
 * when it is created; it waits for rows only when at least one entry was given. openThree seeds
 * three titles with times 3000, 2000 and 1000. The tests use the toolbar menu, the filter and
 * confirm dialogs, and row clicks, then compare titles, the toolbar title, stored entries and the
 * empty text.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.MyListActivityTest.confirm;
import static org.selvania.player.ui.Waits.waitUntil;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selvania.player.R;

import unnamed.HistoryEntry;
import unnamed.WatchHistory;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private static HistoryActivity openWith(HistoryEntry... watched) throws InterruptedException {
        WatchHistory.save(RuntimeEnvironment.getApplication(), Arrays.asList(watched));
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // With no entries there are no rows to appear, so the wait is skipped.
        if (watched.length > 0) waitUntil(() -> activity.rv.getChildCount() > 0);
        return activity;
    }

    private static List<String> rows(HistoryActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.rv;
        // Only attached children are read, in on-screen order, so the result reflects what is laid
        // out rather than the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.historyTitle)).getText().toString());
        }
        return titles;
    }

    private static HistoryEntry watched(int id, String type, String title, long time) {
        // Every entry gets the year 2021 and a poster path built from its id, so id 101 gives
        // "/p101.jpg"; the fifth field is null.
        return new HistoryEntry(id, type, title, "/p" + id + ".jpg", null, "2021", time);
    }

    private static HistoryActivity openThree() throws InterruptedException {
        return openWith(watched(201, "tv", "Harbor Lights Precinct", 3000), watched(101, "movie", "Ironvale Run", 2000),
                watched(102, "movie", "The Marmalade Conspiracy", 1000));
    }

    @Test
    public void listsWatchedTitlesNewestFirstAndFiltersByType() throws Exception {
        HistoryActivity activity = openThree();
        // Higher times come first, so times 3000, 2000 and 1000 give the show and then the two
        // movies.
        assertEquals(Arrays.asList("Harbor Lights Precinct", "Ironvale Run", "The Marmalade Conspiracy"), rows(activity));
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_filter, 0);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 of the filter dialog keeps only movies, leaving the two movie rows.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        // Idling the main looper runs the work the click posted before the wait on the row count.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> activity.rv.getChildCount() == 2);
        assertEquals(Arrays.asList("Ironvale Run", "The Marmalade Conspiracy"), rows(activity));
    }

    @Test
    public void selectedAndSingleEntriesAreRemovedUntilTheEmptyTextShows() throws Exception {
        HistoryActivity activity = openThree();
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_select, 0);
        // In select mode a row click toggles that row's selection rather than opening the title.
        activity.rv.getChildAt(0).performClick();
        waitUntil(() -> !activity.rv.hasPendingAdapterUpdates() && !activity.rv.isAnimating());
        // Selected rows stay fully opaque and unselected rows drop to 0.6 alpha; a delta of 0
        // requires exact values.
        assertEquals(1f, activity.rv.getChildAt(0).getAlpha(), 0f);
        assertEquals(0.6f, activity.rv.getChildAt(1).getAlpha(), 0f);
        activity.rv.getChildAt(2).performClick();
        // Rows 0 and 2 are selected, so the title shows the count of two, and deleting them leaves
        // only the middle row.
        assertEquals(activity.getString(R.string.items_selected_fmt, 2), activity.getToolbar().getTitle().toString());
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertFalse(activity.selectionMode);
        assertEquals(activity.getString(R.string.nav_history), activity.getToolbar().getTitle().toString());
        waitUntil(() -> activity.rv.getChildCount() == 1);
        assertEquals(Arrays.asList("Ironvale Run"), rows(activity));

        // The remove button on a single row also asks for confirmation before it deletes that
        // entry.
        activity.rv.getChildAt(0).findViewById(R.id.historyRemove).performClick();
        confirm();
        assertEquals(0, WatchHistory.load(activity).size());
        waitUntil(() -> activity.rv.getChildCount() == 0);
        View empty = activity.findViewById(R.id.pageEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.history_empty), ((TextView) empty).getText().toString());
    }

    @Test
    public void tappingAnEntryOpensItsPage() throws Exception {
        HistoryActivity activity = openThree();
        activity.rv.getChildAt(1).performClick();
        // Row 1 is Ironvale Run, so the page that starts gets id 101.
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));
    }
}
