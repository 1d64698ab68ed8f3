/*
 * Opens the category grid the way a row's see-all or a logo tile does, through the kind, title and
 * genre_id extras. It checks the results against StandInServer's catalogue for a genre, a TV
 * genre, a network and a company. It also checks that paging reaches the last page without
 * repeats, that sorting reorders the grid and scrolls back to the top, and that a tap opens the
 * detail screen. open returns once loading has stopped and some results are in, since pages arrive
 * in the background.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.TmdbMovie;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
        // Marks the long-press tip as seen, so the first tap in tappingATitleOpensItsPage opens
        // the title instead of showing the tip.
        RuntimeEnvironment.getApplication().getSharedPreferences("selvania_prefs", 0).edit()
                .putBoolean("long_press_discovered", true).apply();
    }


    // Opens the grid as a row's "see all" or a logo tile does, and waits until paging stops.
    private static CategoryActivity open(String kind, String title, int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("kind", kind).putExtra("title", title).putExtra("genre_id", id);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // This waits only for the first page; tests that need every page then wait for the full
        // count themselves.
        waitUntil(() -> !activity.isLoading() && !activity.getResults().isEmpty());
        return activity;
    }

    private static String title(CategoryActivity activity) {
        return ((TextView) activity.findViewById(R.id.categoryTitle)).getText().toString();
    }

    @Test
    public void eachListOpensWithItsTitleAndItsTitles() throws Exception {
        CategoryActivity action = open("genre", "Action", 28);
        assertEquals("Action", title(action));
        // The counts follow StandInServer's catalogue. Every genre result must be a movie carrying
        // 28, and every tv_genre result a TV title carrying 10765.
        assertEquals(5, action.getResults().size());
        for (TmdbMovie m : action.getResults()) assertTrue(m.mediaType.equals("movie") && m.genreIds.contains(28));

        CategoryActivity sciFi = open("tv_genre", "Sci-Fi & Fantasy", 10765);
        assertEquals(6, sciFi.getResults().size());
        for (TmdbMovie m : sciFi.getResults()) assertTrue(m.mediaType.equals("tv") && m.genreIds.contains(10765));

        CategoryActivity network = open("network", "Netflix", 213);
        assertEquals("Netflix", title(network));
        // For the network and the company, only the count and the first item's media type are
        // checked.
        assertEquals(2, network.getResults().size());
        assertEquals("tv", network.getResults().get(0).mediaType);

        CategoryActivity company = open("company", "Marvel Studios", 420);
        assertEquals(3, company.getResults().size());
        assertEquals("movie", company.getResults().get(0).mediaType);
    }

    @Test
    public void pagesFollowToTheLastOneWithoutRepeats() throws Exception {
        // Popular movies: 24 titles, pages of 20.
        CategoryActivity activity = open("movies", "Popular Movies", 0);
        // 24 titles in pages of 20 take two pages, so reaching 24 shows the second page was
        // fetched.
        waitUntil(() -> activity.getResults().size() == 24 && !activity.isLoading());
        Set<String> keys = new HashSet<>();
        // Keys join id and media type, since a movie and a TV title may share an id. 24 distinct
        // keys means no title came twice across the pages.
        for (TmdbMovie m : activity.getResults()) keys.add(m.movieId + "_" + m.mediaType);
        assertEquals(24, keys.size());
        // Past the last page a scroll asks again and adds nothing.
        activity.getRv().scrollBy(0, 10000);
        waitUntil(() -> !activity.isLoading());
        assertEquals(24, activity.getResults().size());
    }

    @Test
    public void sortingReordersTheGridAndGoesBackToTheTop() throws Exception {
        CategoryActivity activity = open("movies", "Popular Movies", 0);
        waitUntil(() -> activity.getResults().size() == 24 && !activity.isLoading());
        activity.getRv().scrollToPosition(20);
        activity.findViewById(R.id.sortButton).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks option 1 with a view taken from the list's adapter, as a tap on the dialog list
        // would; idling then runs the re-sort.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.sortIndex);
        for (int i = 1; i < activity.getResults().size(); i++) {
            // After option 1, voteAverage must never increase along the list; equal neighbours
            // pass.
            assertTrue(activity.getResults().get(i - 1).voteAverage >= activity.getResults().get(i).voteAverage);
        }
        // The grid was scrolled to position 20 before sorting and must be back at position 0.
        assertEquals(0, ((GridLayoutManager) activity.getRv().getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void tappingATitleOpensItsPage() throws Exception {
        CategoryActivity activity = open("genre", "Action", 28);
        // Child views exist only after layout, so the test waits for at least one before tapping.
        waitUntil(() -> activity.getRv().getChildCount() > 0);
        activity.getRv().getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The first child shows the first result, so the intent must carry that result's id.
        assertEquals(activity.getResults().get(0).movieId, intent.getIntExtra("id", 0));
    }
}
