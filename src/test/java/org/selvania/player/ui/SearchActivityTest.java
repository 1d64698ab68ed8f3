package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.ActivityLauncher;
import unnamed.SearchSuggestion;
import unnamed.TmdbMovie;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
        ActivityLauncher.searchDone = false;
    }

    private static SharedPreferences history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("selvania_search_history", 0);
    }


    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    // Types the query and presses the keyboard's search key.
    private static void submit(SearchActivity activity, String query) {
        activity.searchInput.setText(query);
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> suggestionTexts(SearchActivity activity) {
        List<String> texts = new ArrayList<>();
        for (SearchSuggestion s : activity.getSuggestions()) texts.add(s.text);
        return texts;
    }

    @Test
    public void typingSuggestsPastQueriesFirstThenMatchingTitles() throws Exception {
        history().edit().putString("queries", "harbor seals\u0001garden\u0001Harbor").apply();
        SearchActivity activity = open();
        activity.searchInput.setText("harbor");
        waitUntil(() -> activity.getSuggestions().size() == 3);
        // "Harbor" is the query itself, so only the other past query matches.
        assertEquals(Arrays.asList("harbor seals", "Cold Harbor Protocol", "Harbor Lights Precinct"), suggestionTexts(activity));
        assertTrue(activity.getSuggestions().get(0).fromHistory);
        assertEquals(3, activity.getSuggestionsAdapter().getItemCount());
    }

    @Test
    public void submittingShowsMoviesAndShowsInTheGridOrTheNoResultsText() throws Exception {
        SearchActivity activity = open();
        submit(activity, "harbor");
        waitUntil(() -> activity.blockingOverlay.getVisibility() == View.GONE && !activity.getResults().isEmpty());
        List<String> found = new ArrayList<>();
        for (TmdbMovie m : activity.getResults()) found.add(m.title + "/" + m.mediaType);
        assertTrue(found.containsAll(Arrays.asList("Cold Harbor Protocol/movie", "Harbor Lights Precinct/tv")));
        assertEquals(View.GONE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.getSuggestionsList().getVisibility());
        assertEquals("harbor", history().getString("queries", ""));

        submit(activity, "zzqx");
        waitUntil(() -> activity.emptyText.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.search_no_results_fmt, "zzqx"), activity.emptyText.getText().toString());
        assertTrue(activity.getResults().isEmpty());
    }

    @Test
    public void tappingAResultOpensItsPageAndClearingHistoryEmptiesIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("selvania_prefs", 0).edit()
                .putBoolean("long_press_discovered", true).apply();
        SearchActivity activity = open();
        submit(activity, "harbor");
        RecyclerView grid = activity.findViewById(R.id.resultsGrid);
        waitUntil(() -> grid.getChildCount() > 0);
        TmdbMovie first = activity.getResults().get(0);
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.movieId, intent.getIntExtra("id", 0));
        assertEquals(first.mediaType, intent.getStringExtra("type"));
        assertEquals("harbor", history().getString("queries", ""));

        activity.findViewById(R.id.clearHistory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", history().getString("queries", ""));
    }

    @Test
    public void anEmptyQueryDoesNotSearch() {
        SearchActivity activity = open();
        submit(activity, "   ");
        activity.startSearch("");
        assertEquals(View.GONE, activity.blockingOverlay.getVisibility());
        assertEquals("", history().getString("queries", ""));
    }
}
