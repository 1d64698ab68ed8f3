/*
 * Robolectric tests open DetailActivity the way the home screen does and check its bound views,
 * the intents it starts and what it stores. open() builds the intent with id, type, title and TMDB
 * image addresses, starts the activity, then waits until details or an overview message have
 * arrived. StandInServer is started before every test; one test calls setTmdbUp(false) to reach
 * the failure path. pick() clicks a labelled row in whichever AlertDialog was shown last, so it
 * must follow the click that opens that dialog. WatchHistory and MyListStore are read back to
 * check what the screen saved.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.HistoryEntry;
import unnamed.MyListStore;
import unnamed.WatchHistory;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }


    // Opens a title as the home screen does, and waits for its details.
    private static DetailActivity open(int id, String type, String title) throws InterruptedException {
        // The image path prefix joins a type letter with the id, so id 201 of type "tv" gives
        // "/t201" and a backdrop ending "/t201b.jpg"; any type other than "tv" gets "/m".
        String prefix = (type.equals("tv") ? "/t" : "/m") + id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("id", id).putExtra("type", type).putExtra("title", title)
                .putExtra("backdrop", "https://image.tmdb.org/t/p/w780" + prefix + "b.jpg")
                .putExtra("poster", "https://image.tmdb.org/t/p/w342" + prefix + "p.jpg");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The wait ends on either a loaded detail or any overview text, so a request that fails
        // but writes its message into the overview also ends the wait.
        waitUntil(() -> activity.getDetail() != null || activity.binding.overviewText.length() > 0);
        return activity;
    }

    // Picks the row with the given text in the dialog on top.
    private static void pick(String text) {
        // Only the most recent dialog is searched, and rows must match the exact string of their
        // adapter item; performItemClick receives the row's index as both position and id.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Getting here means no row matched, which fails the test and names the missing label.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void movieShowsItsBackdropMetaCertificationOverviewAndCast() throws Exception {
        DetailActivity activity = open(101, "movie", "Ironvale Run");
        assertEquals("Ironvale Run", text(activity.binding.titleText));
        // The meta line joins year, runtime in minutes, genres and the star rating, with two
        // spaces on each side of every bullet.
        assertEquals("2026  •  112min  •  Action, Thriller  •  ★ 8.4", text(activity.binding.metaText));
        assertEquals("17+", text(activity.binding.ratingBadge));
        assertEquals(View.VISIBLE, activity.binding.ratingBadge.getVisibility());
        assertTrue(text(activity.binding.overviewText).startsWith("A courier hauling a sealed crate"));
        assertEquals(View.VISIBLE, activity.binding.castSection.getVisibility());
        assertEquals(3, activity.binding.castList.getAdapter().getItemCount());
        // Backdrop and poster load asynchronously, so the test waits for a drawable and for the
        // poster's alpha to reach exactly 1f.
        waitUntil(() -> activity.binding.backdrop.getDrawable() != null && activity.binding.poster.getAlpha() == 1f);
        // The cast RecyclerView is measured and laid out by hand at 1000 by 400 so that it binds
        // view holders; otherwise findViewHolderForAdapterPosition(0) has nothing to return.
        activity.binding.castList.measure(0, 0);
        activity.binding.castList.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder first = activity.binding.castList.findViewHolderForAdapterPosition(0);
        assertEquals("Mara Ellison", ((TextView) first.itemView.findViewById(R.id.castName)).getText().toString());
        // A movie keeps the season row hidden, unlike the show in the next test.
        assertEquals(View.GONE, activity.binding.seasonRow.getVisibility());
        // Titles of the same genres and the trailer come after the details.
        waitUntil(() -> activity.binding.similarSection.getVisibility() == View.VISIBLE
                && activity.binding.trailerButton.getVisibility() == View.VISIBLE);
        // Clicking the trailer starts an intent whose data string is the video's watch address.
        activity.binding.trailerButton.performClick();
        assertEquals("https://www.youtube.com/watch?v=mk7ZoZpO2aE", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void showSeasonAndEpisodePickersLabelPlayAndAreRememberedForTheShow() throws Exception {
        DetailActivity activity = open(201, "tv", "Harbor Lights Precinct");
        assertEquals(View.VISIBLE, activity.binding.seasonRow.getVisibility());
        // A show with no remembered episode starts at season 1, episode 1, with two spaces after
        // Play.
        assertEquals("Play  S1E1", activity.binding.playButton.getText().toString());
        activity.binding.seasonButton.performClick();
        pick("Season 2");
        assertEquals("Season 2", activity.binding.seasonText.getText().toString());
        assertEquals("Play  S2E1", activity.binding.playButton.getText().toString());
        // The picked season's episode list arrives after the click, so the test waits for a
        // showing dialog with five rows before picking from it.
        activity.binding.episodeButton.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 5);
        pick("Ep 3: Mooring Lines");
        assertEquals("Play  S2E3", activity.binding.playButton.getText().toString());
        // The activity started after the pick carries the chosen season and episode as query
        // parameters.
        Uri played = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("2", played.getQueryParameter("season"));
        assertEquals("3", played.getQueryParameter("episode"));
        // WatchHistory keeps the chosen pair for each show id as a Kotlin Pair, here (2, 3) for
        // show 201.
        assertEquals(new kotlin.Pair<>(2, 3), WatchHistory.getSeasonEpisode(activity, 201));
        activity.binding.webPlayerButton.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
        // The TMDB id is passed to the web player as a String, not an int.
        assertEquals("201", web.getStringExtra("tmdb_id"));
        // A show's details carry no IMDb id (TMDB gives it through external_ids).
        assertEquals("", web.getStringExtra("imdb_id"));
        assertEquals(2, web.getIntExtra("season", 0));
        assertEquals(3, web.getIntExtra("episode", 0));
        // Opening the same show again reads that pair back, so the Play label resumes at S2E3
        // instead of S1E1.
        DetailActivity again = open(201, "tv", "Harbor Lights Precinct");
        waitUntil(() -> again.binding.seasonRow.getVisibility() == View.VISIBLE);
        assertEquals("Play  S2E3", again.binding.playButton.getText().toString());
    }

    @Test
    public void playWritesHistoryAndStartsThePlayerWithTheTitle() throws Exception {
        DetailActivity activity = open(101, "movie", "Ironvale Run");
        activity.binding.playButton.performClick();
        // The first stored entry must be the title just played; its year, 2026, comes from the
        // loaded details because the opening intent carries none.
        HistoryEntry entry = WatchHistory.load(activity).get(0);
        assertEquals(101, entry.id);
        assertEquals("movie", entry.type);
        assertEquals("Ironvale Run", entry.title);
        assertEquals("2026", entry.year);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        Uri uri = play.getData();
        assertEquals("hdoaz", uri.getScheme());
        assertEquals("Ironvale Run", uri.getQueryParameter("title"));
        assertEquals("2026", uri.getQueryParameter("year"));
        assertEquals("movie", uri.getQueryParameter("type"));
        // The opening intent has no IMDb id, so this value must come from the movie's loaded
        // details.
        assertEquals("tt9800101", uri.getQueryParameter("imdb_id"));
        assertEquals("101", uri.getQueryParameter("tmdb_id"));
        // The poster parameter carries the w780 backdrop address from the opening intent, not the
        // w342 poster address.
        assertEquals("https://image.tmdb.org/t/p/w780/m101b.jpg", uri.getQueryParameter("poster"));
        // Playing it again moves the one entry to the front instead of adding a second.
        activity.binding.playButton.performClick();
        assertEquals(1, WatchHistory.load(activity).size());
    }

    @Test
    public void myListButtonAddsAndRemovesTheTitleAndTellsTheListeners() throws Exception {
        DetailActivity activity = open(201, "tv", "Harbor Lights Precinct");
        // A one-element array lets the lambda count calls, since a local captured by a lambda must
        // stay effectively final.
        int[] heard = {0};
        kotlin.jvm.functions.Function0<kotlin.Unit> listener = () -> { heard[0]++; return kotlin.Unit.INSTANCE; };
        MyListStore.listeners.add(listener);
        // The listener goes into a static list, so the finally block removes it even when an
        // assertion fails, keeping it out of later tests.
        try {
            activity.binding.myListButton.performClick();
            assertEquals(201, MyListStore.load(activity).get(0).id);
            assertEquals(activity.getString(R.string.detail_mylist_remove), activity.binding.myListButton.getText().toString());
            activity.binding.myListButton.performClick();
            assertTrue(MyListStore.load(activity).isEmpty());
            assertEquals(activity.getString(R.string.detail_mylist_add), activity.binding.myListButton.getText().toString());
            // The two clicks, add and then remove, each notify the listeners once.
            assertEquals(2, heard[0]);
        } finally {
            MyListStore.listeners.remove(listener);
        }
    }

    @Test
    public void failedDetailsRequestShowsTheMessageInTheOverview() throws Exception {
        // With the TMDB side switched off, the overview shows the load-failure string instead of a
        // description.
        StandInServer.setTmdbUp(false);
        DetailActivity activity = open(102, "movie", "A title never opened before");
        assertEquals(activity.getString(R.string.detail_failed_load), activity.binding.overviewText.getText().toString());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
