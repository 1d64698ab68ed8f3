/*
 * Robolectric tests seed MyListStore, open MyListActivity and work with its first page, a
 * MyListOwner holder inside the pager's inner RecyclerView that exposes recyclerView, header and
 * empty. openWith saves the entries before the activity is built and waits for that page, and
 * grid() also waits for the page's grid to have children. navButton and confirm are
 * package-visible, and HistoryActivityTest also uses confirm. The tests cover sorting, opening a
 * title, deleting several selected titles with listener calls, leaving selection through back, and
 * the empty text.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import org.selvania.player.R;

import unnamed.ListEntry;
import unnamed.MyListOwner;
import unnamed.MyListStore;
import unnamed.TmdbMovie;

@RunWith(RobolectricTestRunner.class)
public class MyListActivityTest {
    private static MyListActivity openWith(ListEntry... saved) throws InterruptedException {
        MyListStore.save(RuntimeEnvironment.getApplication(), Arrays.asList(saved));
        MyListActivity activity = Robolectric.buildActivity(MyListActivity.class).setup().get();
        waitUntil(() -> page(activity) != null);
        return activity;
    }

    private static MyListOwner page(MyListActivity activity) {
        // Child 0 of the pager is its inner RecyclerView; until it exists and position 0 has a
        // holder, this returns null so callers can keep waiting.
        RecyclerView pages = (RecyclerView) activity.viewPager.getChildAt(0);
        return pages == null ? null : (MyListOwner) pages.findViewHolderForAdapterPosition(0);
    }

    private static RecyclerView grid(MyListActivity activity) throws InterruptedException {
        waitUntil(() -> page(activity) != null && page(activity).recyclerView.getChildCount() > 0);
        return page(activity).recyclerView;
    }

    private static ListEntry entry(int id, String title, double vote) {
        // Every entry is a movie from 2020 with the poster path "/m<id>p.jpg"; only the id, title
        // and vote differ.
        return new ListEntry(id, "movie", title, "2020", vote, "/m" + id + "p.jpg", null);
    }

    private static void pickMenu(MyListActivity activity, int id) {
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    // The toolbar's back arrow.
    static View navButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton child is taken, so an ImageButton placed before the arrow
            // would be returned instead.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click runs what the click posted before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSavedTitlesSortsThemAndOpensOne() throws Exception {
        MyListActivity activity = openWith(entry(101, "Ironvale Run", 8.4), entry(102, "Apple Orchard", 6.1),
                entry(103, "Meadow", 7.0));
        assertEquals(activity.getString(R.string.list_count_fmt, 3), page(activity).header.getText().toString());
        // Before any sort is picked the entries keep their saved order, so Ironvale Run is first.
        assertEquals("Ironvale Run", activity.getPages().get(0).get(0).title);
        pickMenu(activity, R.id.action_filter);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 of the sort dialog orders by title, so Apple Orchard moves to the front and
        // Ironvale Run follows.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Apple Orchard", activity.getPages().get(0).get(0).title);
        assertEquals("Ironvale Run", activity.getPages().get(0).get(1).title);
        // The first grid cell now shows Apple Orchard, so the detail intent carries id 102.
        grid(activity).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("id", 0));
    }

    @Test
    public void selectedTitlesAreDeletedAndTheToolbarComesBack() throws Exception {
        MyListActivity activity = openWith(entry(101, "Ironvale Run", 8.4), entry(102, "Apple Orchard", 6.1),
                entry(103, "Meadow", 7.0));
        int[] heard = {0};
        kotlin.jvm.functions.Function0<kotlin.Unit> listener = () -> { heard[0]++; return kotlin.Unit.INSTANCE; };
        MyListStore.listeners.add(listener);
        try {
            RecyclerView grid = grid(activity);
            // A long click enters selection mode and selects that cell, so the count is 1.
            grid.getChildAt(0).performLongClick();
            assertTrue(activity.selectionMode);
            assertEquals(activity.getString(R.string.items_selected_fmt, 1), activity.getToolbar().getTitle().toString());
            // In the saved order, cells 0 and 2 are Ironvale Run and Meadow, so deleting them
            // leaves only id 102.
            grid(activity).getChildAt(2).performClick();
            assertEquals(activity.getString(R.string.items_selected_fmt, 2), activity.getToolbar().getTitle().toString());
            pickMenu(activity, R.id.action_delete);
            confirm();
            assertEquals(1, MyListStore.load(activity).size());
            assertEquals(102, MyListStore.load(activity).get(0).id);
            // One batch delete notifies the listeners once, not once per removed title.
            assertEquals(1, heard[0]);
            assertFalse(activity.selectionMode);
            assertEquals(activity.getString(R.string.nav_mylist), activity.getToolbar().getTitle().toString());
            // Leaving selection restores the menu: select is shown again and delete is hidden.
            assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_select).isVisible());
            assertFalse(activity.getToolbar().getMenu().findItem(R.id.action_delete).isVisible());

            // The select action, then back: selection ends and nothing is removed.
            pickMenu(activity, R.id.action_select);
            assertEquals(activity.getString(R.string.select_items_to_remove), activity.getToolbar().getTitle().toString());
            navButton(activity.getToolbar()).performClick();
            assertFalse(activity.selectionMode);
            assertEquals(activity.getString(R.string.nav_mylist), activity.getToolbar().getTitle().toString());
            assertEquals(1, MyListStore.load(activity).size());
        } finally {
            MyListStore.listeners.remove(listener);
        }
    }

    @Test
    public void anEmptyListShowsItsEmptyText() throws Exception {
        MyListActivity activity = openWith();
        // With nothing saved the page still appears, and its empty view shows the mylist_empty
        // text.
        assertEquals(View.VISIBLE, page(activity).empty.getVisibility());
        assertEquals(activity.getString(R.string.mylist_empty), page(activity).empty.getText().toString());
    }
}
