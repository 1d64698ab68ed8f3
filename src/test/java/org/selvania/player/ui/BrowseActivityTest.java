/*
 * Exercises the browse screen against StandInServer: the rows and hero, tab switching, pull to
 * refresh, poster and hero taps, and navigation to the other screens. It also covers the
 * first-launch and changelog dialogs, the My List row, the one-time long-press tip and a failing
 * catalogue. Helpers find views by rowsRecycler adapter position, where position 0 is the hero and
 * row i of getRows() sits at position i + 1. Loading runs in the background, so tests poll with
 * waitUntil instead of asserting right after a launch or click.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.selvania.player.ui.Waits.waitUntil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.selvania.player.R;

import stubs.StandInServer;
import unnamed.BrowseRowHolder;
import unnamed.MyListStore;
import unnamed.ResultsHolder;
import unnamed.TmdbMovie;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    /**
     * The home tab's row titles in order; tests compare the titles from getRows() against this
     * list after a load or a refresh.
     */
    private static final List<String> HOME_ROWS = Arrays.asList("Trending Now", "Networks", "Companies",
            "Popular Movies", "Popular TV", "Action", "Comedy", "Horror", "Sci-Fi", "Drama", "Animation",
            "Romance", "Thriller");

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test launches with the server running.
        StandInServer.start();
        // Past the first launch, so that no notice covers the screen; the tip tests set their own.
        BrowseActivity.firstLaunchDone = true;
        // The flags are static, so they outlive any one activity and must be set again for each
        // test; changelogChecked keeps the version-bump dialog from opening.
        BrowseActivity.changelogChecked = true;
        // Otherwise the first poster tap would show the tip instead of opening the title.
        prefs().edit().putBoolean("long_press_discovered", true).apply();
    }

    private static SharedPreferences prefs() {
        // The preferences file the tests write to in private mode (0): long_press_discovered,
        // first_launch_seen and last_version_code.
        return RuntimeEnvironment.getApplication().getSharedPreferences("selvania_prefs", 0);
    }


    private static BrowseActivity launch() throws InterruptedException {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        // launch returns only when a featured item exists, the hero at position 0 is bound with a
        // title, and some row shows posters; the tests below rely on all three.
        waitUntil(() -> activity.getFeaturedItem() != null && heroTitle(activity) != null && posterRow(activity) >= 0);
        return activity;
    }

    // The first home row that shows posters. Rows share one id set and load at once, so with the
    // stand-in's small catalogue any of them may come back empty.
    private static int posterRow(BrowseActivity activity) {
        List<ResultsHolder> rows = activity.getRows();
        for (int i = 0; i < rows.size(); i++) {
            // Rows with no items, or holding a cachedView, are passed over; -1 means none
            // qualifies yet, which keeps launch waiting.
            if (!rows.get(i).items.isEmpty() && rows.get(i).cachedView == null) return i;
        }
        return -1;
    }

    // The poster list of the first row with posters, scrolled into view.
    private static RecyclerView posters(BrowseActivity activity) throws InterruptedException {
        int row = posterRow(activity);
        // Scrolls to row + 1 because position 0 is the hero. findViewHolderForAdapterPosition
        // finds the holder only once it is laid out, hence the wait.
        activity.binding.rowsRecycler.scrollToPosition(row + 1);
        waitUntil(() -> posters(activity, row) != null);
        return posters(activity, row);
    }

    private static TmdbMovie firstPoster(BrowseActivity activity) {
        // Call only after launch: if posterRow returned -1, get(-1) would throw.
        return (TmdbMovie) activity.getRows().get(posterRow(activity)).items.get(0);
    }

    private static View hero(BrowseActivity activity) {
        // The hero holder is null when position 0 is not bound, for example before the first
        // layout.
        RecyclerView.ViewHolder holder = activity.binding.rowsRecycler.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static String heroTitle(BrowseActivity activity) {
        View hero = hero(activity);
        return hero == null ? null : ((TextView) hero.findViewById(R.id.heroTitle)).getText().toString();
    }

    // The poster list of the home row at index, once it shows posters.
    private static RecyclerView posters(BrowseActivity activity, int row) {
        RecyclerView.ViewHolder holder = activity.binding.rowsRecycler.findViewHolderForAdapterPosition(row + 1);
        // Stays null until the holder at that position is a BrowseRowHolder with at least one
        // poster child. This keeps the waitUntil in posters(activity) polling while the row is
        // unbound or still empty.
        if (!(holder instanceof BrowseRowHolder) || ((BrowseRowHolder) holder).posters.getChildCount() == 0) return null;
        return ((BrowseRowHolder) holder).posters;
    }

    private static List<String> titles(List<ResultsHolder> rows) {
        List<String> titles = new ArrayList<>();
        for (ResultsHolder row : rows) titles.add(row.title);
        return titles;
    }

    private static Intent next(BrowseActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        // The whole text must match, not just part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheFeaturedTitleWithItsBackdropAndFillsTheRows() throws Exception {
        BrowseActivity activity = launch();
        // The titles must match the list exactly, in order as well as content.
        assertEquals(HOME_ROWS, titles(activity.getRows()));
        assertEquals(activity.getFeaturedItem().title, heroTitle(activity));
        // The backdrop image arrives after the title, so it is awaited on its own.
        waitUntil(() -> ((ImageView) hero(activity).findViewById(R.id.heroBackdrop)).getDrawable() != null);
        assertTrue(shows(posters(activity), firstPoster(activity).title));
    }

    @Test
    public void tabsSwitchTheRowsAndTheHeroAndHomeComesBackFromTheCache() throws Exception {
        BrowseActivity activity = launch();
        ResultsHolder trending = activity.getRows().get(0);
        TmdbMovie homeHero = activity.getFeaturedItem();
        activity.binding.tabMovies.performClick();
        // The switch counts as done when the first row is a different object from the home row and
        // isSwitchingTab is false; only then are the movie rows checked.
        waitUntil(() -> !activity.getRows().isEmpty() && activity.getRows().get(0) != trending && !activity.isSwitchingTab());
        assertEquals("movies", activity.getCurrentTab());
        assertFalse(titles(activity.getRows()).contains("Trending Now"));
        assertEquals("movie", activity.getFeaturedItem().mediaType);
        activity.binding.tabTv.performClick();
        // The alphas are read right after the click, before the switch finishes: the picked tab is
        // at 1.0 and the others are dimmed to 0.45.
        assertEquals(1.0f, activity.binding.tabTv.getAlpha(), 0f);
        assertEquals(0.45f, activity.binding.tabHome.getAlpha(), 0f);
        waitUntil(() -> "tv".equals(activity.getCurrentTab()) && !activity.isSwitchingTab());
        assertEquals("tv", activity.getFeaturedItem().mediaType);
        activity.binding.tabHome.performClick();
        waitUntil(() -> "home".equals(activity.getCurrentTab()) && !activity.isSwitchingTab());
        // assertSame checks that going back home reuses the very same ResultsHolder objects rather
        // than loading new ones.
        assertSame(trending, activity.getRows().get(0));
        assertEquals(homeHero, activity.getFeaturedItem());
    }

    @Test
    public void pullToRefreshReloadsTheRows() throws Exception {
        BrowseActivity activity = launch();
        ResultsHolder before = activity.getRows().get(0);
        // SwipeRefreshLayout's private mListener is read by reflection and called directly,
        // because setRefreshing(true) only shows the spinner and never calls the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        activity.binding.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.binding.swipeRefresh)).onRefresh();
        // The refresh is over when the spinner stops, the first row is a new object, and a row
        // with posters is back.
        waitUntil(() -> !activity.binding.swipeRefresh.isRefreshing() && !activity.getRows().isEmpty()
                && activity.getRows().get(0) != before && posterRow(activity) >= 0);
        assertEquals(HOME_ROWS, titles(activity.getRows()));
        assertNotSame(before, activity.getRows().get(0));
    }

    @Test
    public void posterTapOpensTheDetailScreen() throws Exception {
        BrowseActivity activity = launch();
        TmdbMovie first = firstPoster(activity);
        // Child 0 is the first item of that row's list, which is also what firstPoster returns,
        // since the row starts unscrolled.
        posters(activity).getChildAt(0).performClick();
        Intent intent = next(activity);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.movieId, intent.getIntExtra("id", 0));
        assertEquals(first.mediaType, intent.getStringExtra("type"));
        assertEquals(first.title, intent.getStringExtra("title"));
        assertEquals(first.getBackdropUrl(), intent.getStringExtra("backdrop"));
        assertEquals(first.getPosterUrl(), intent.getStringExtra("poster"));
    }

    @Test
    public void seeAllAndLogoTilesOpenTheirGrid() throws Exception {
        BrowseActivity activity = launch();
        int row = posterRow(activity);
        // Called only for its wait, so the row's holder is bound before its see-all button is
        // clicked.
        posters(activity);
        ResultsHolder shown = activity.getRows().get(row);
        ((BrowseRowHolder) activity.binding.rowsRecycler.findViewHolderForAdapterPosition(row + 1)).seeAll.performClick();
        Intent seeAll = next(activity);
        assertEquals(CategoryActivity.class.getName(), seeAll.getComponent().getClassName());
        // The row's key, title and genreId reach the grid as the kind, title and genre_id extras.
        assertEquals(shown.key, seeAll.getStringExtra("kind"));
        assertEquals(shown.title, seeAll.getStringExtra("title"));
        assertEquals(shown.genreId, seeAll.getIntExtra("genre_id", -1));
        // Position 2 is the second home row, Networks. The test reaches the first logo tile two
        // groups deep inside its content strip and expects the tile's extras to be kind network,
        // title Netflix and id 213.
        activity.binding.rowsRecycler.scrollToPosition(2);
        waitUntil(() -> activity.binding.rowsRecycler.findViewHolderForAdapterPosition(2) != null);
        ViewGroup strip = ((BrowseRowHolder) activity.binding.rowsRecycler.findViewHolderForAdapterPosition(2)).content;
        ViewGroup tiles = (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        tiles.getChildAt(0).performClick();
        Intent tile = next(activity);
        assertEquals("network", tile.getStringExtra("kind"));
        assertEquals("Netflix", tile.getStringExtra("title"));
        assertEquals(213, tile.getIntExtra("genre_id", 0));
    }

    @Test
    public void heroPlayStartsThePlayerAndInfoOpensTheDetail() throws Exception {
        BrowseActivity activity = launch();
        TmdbMovie featured = activity.getFeaturedItem();
        hero(activity).findViewById(R.id.heroPlay).performClick();
        Intent play = next(activity);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets a URI with the scheme hdoaz, carrying the title and tmdb_id as query
        // parameters.
        assertEquals("hdoaz", play.getData().getScheme());
        assertEquals(featured.title, play.getData().getQueryParameter("title"));
        assertEquals(String.valueOf(featured.movieId), play.getData().getQueryParameter("tmdb_id"));
        hero(activity).findViewById(R.id.heroInfo).performClick();
        Intent info = next(activity);
        assertEquals(DetailActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(featured.movieId, info.getIntExtra("id", 0));
    }

    @Test
    public void toolbarOpensTheDrawerAndSearchMyListAndSettingsOpenTheirScreens() throws Exception {
        BrowseActivity activity = launch();
        ArrayList<View> nav = new ArrayList<>();
        // The navigation button has no id, so it is found through the toolbar's navigation content
        // description.
        activity.binding.toolbar.findViewsWithText(nav, activity.binding.toolbar.getNavigationContentDescription(),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        nav.get(0).performClick();
        // Sixty steps of 16 ms make about one second. Each step moves the main looper on and draws
        // the decor view into a 1×1 canvas, which plays the drawer's opening animation to its end
        // before isDrawerOpen is checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.binding.searchIcon.performClick();
        assertEquals(SearchActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.binding.tabMyList.performClick();
        assertEquals(MyListActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.binding.tabSettings.performClick();
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheNoticeAndAVersionBumpShowsTheChangelogOnce() throws Exception {
        // With firstLaunchDone false and no first_launch_seen preference, setup shows the
        // first-launch notice.
        BrowseActivity.firstLaunchDone = false;
        Robolectric.buildActivity(BrowseActivity.class).setup();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(notice.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.first_launch_title)));

        // A later start, in a new process, after an update from 1.4.1.
        BrowseActivity.firstLaunchDone = false;
        BrowseActivity.changelogChecked = false;
        // A stored code of 141 against the app's 142 makes the changelog due; the stored code must
        // be 142 afterwards.
        prefs().edit().putBoolean("first_launch_seen", true).putInt("last_version_code", 141).apply();
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(notice, changelog);
        assertTrue(shows(changelog.getWindow().getDecorView(), activity.getString(R.string.about_changelog_title) + " (v1.4.2)"));
        assertTrue(shows(changelog.getWindow().getDecorView(), "• Stability and performance improvements."));
        assertEquals(142, prefs().getInt("last_version_code", 0));
        // On a third start the stored code is already 142, so no new dialog opens and the latest
        // dialog is still the changelog.
        BrowseActivity.changelogChecked = false;
        Robolectric.buildActivity(BrowseActivity.class).setup();
        assertSame(changelog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void myListRowAppearsOnceTheListHasATitle() throws Exception {
        BrowseActivity activity = launch();
        assertFalse(titles(activity.getRows()).contains(activity.getString(R.string.nav_mylist)));
        TmdbMovie first = firstPoster(activity);
        // A long press on a poster puts the title in My List.
        posters(activity).getChildAt(0).performLongClick();
        assertEquals(activity.getString(R.string.mylist_added), ShadowToast.getTextOfLatestToast());
        // Idling the main looper lets the posted change reach the rows; the My List row then sits
        // at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        ResultsHolder myList = activity.getRows().get(0);
        assertEquals(activity.getString(R.string.nav_mylist), myList.title);
        assertEquals(first.movieId, ((TmdbMovie) myList.items.get(0)).movieId);
        // The store holds exactly the one title that was added.
        assertEquals(1, MyListStore.load(activity).size());
    }

    @Test
    public void firstPosterTapShowsTheTipOnceThenOpensTheTitle() throws Exception {
        // Overrides setUp so that the first poster tap shows the tip.
        prefs().edit().putBoolean("long_press_discovered", false).apply();
        BrowseActivity activity = launch();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View poster = posters(activity).getChildAt(0);
        poster.performClick();
        // The first tap starts nothing. The SpotlightView tip is added as the decor's last child,
        // and the flag is saved at once, so the tip shows only once.
        assertEquals(null, next(activity));
        View tip = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(tip instanceof SpotlightView);
        assertTrue(shows(tip, activity.getString(R.string.long_press_hint)));
        assertTrue(prefs().getBoolean("long_press_discovered", false));
        View ok = findText(tip, activity.getString(R.string.ok));
        // Pressing OK takes the tip off the decor and then opens the tapped title. A second tap
        // opens a screen directly.
        ok.performClick();
        assertEquals(null, tip.getParent());
        assertEquals(DetailActivity.class.getName(), next(activity).getComponent().getClassName());
        poster.performClick();
        assertNotNull(next(activity));
    }

    private static View findText(View view, String text) {
        // Same depth-first walk as shows, but it returns the first matching view, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void catalogueFailureShowsTheSnackbarAndLeavesTheScreenUsable() throws Exception {
        // With the catalogue down, either snackbar message counts. The Settings tab must still
        // start its screen.
        StandInServer.setTmdbUp(false);
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "Could not load content. Pull down to refresh.")
                || shows(activity.getWindow().getDecorView(), "No internet connection. Please connect and pull to refresh."));
        activity.binding.tabSettings.performClick();
        assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
