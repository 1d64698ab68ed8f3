/*
 * Tests TmdbRepository's lists, item parsing, image pre-caching and row paging, with StandInServer
 * started before each test. Java cannot call a Kotlin suspend function directly, so await runs
 * each call to completion. Each test calls the repository singleton or project loaders, then
 * checks media types, null image paths, BitmapCache contents or a row adapter's item count.
 * withBackdrops supplies the popular movies that have a backdrop. The last test builds a
 * BrowseRowsAdapter and holder against the Robolectric application.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selvania.player.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TmdbRepositoryTest {
    /**
     * The Kotlin object's single instance, used by every test in this class.
     */
    private static final TmdbRepository TMDB = TmdbRepository.INSTANCE;

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        // The lambda is the suspend block: it receives runBlocking's Continuation and passes it as
        // the hidden last argument of the suspend function. runBlocking holds the calling thread
        // until that coroutine finishes and returns its result, cast unchecked to T. It also
        // throws InterruptedException if the thread is interrupted while waiting.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    @Test
    public void discoverRowsHoldOnlyTheirGenreOrNetworkAndType() throws Exception {
        // Page 1 of genre 28 must hold at least two items. Each must be a movie carrying that
        // genre id and a poster URL under the w342 image size.
        List<TmdbMovie> action = await(c -> TMDB.getMoviesByGenre(28, 1, c));
        assertTrue(action.size() >= 2);
        for (TmdbMovie m : action) {
            assertEquals("movie", m.mediaType);
            assertTrue(m.genreIds.contains(28));
            assertTrue(m.getPosterUrl().startsWith("https://image.tmdb.org/t/p/w342/"));
        }
        // Page 1 of network 213 must be non-empty, and every item must be a tv entry.
        List<TmdbMovie> network = await(c -> TMDB.getShowsByNetwork(213, 1, c));
        assertFalse(network.isEmpty());
        for (TmdbMovie m : network) {
            assertEquals("tv", m.mediaType);
        }
    }

    @Test
    public void trendingKeepsEachItemsOwnTypeAndPagesEnd() throws Exception {
        List<TmdbMovie> trending = await(c -> TMDB.getTrendingWeek(1, c));
        Set<String> types = new HashSet<>();
        for (TmdbMovie m : trending) {
            types.add(m.mediaType);
        }
        // A trending page mixes both kinds, so the set of types seen must be exactly movie and tv.
        // This shows each item keeps its own media_type.
        assertEquals(Set.of("movie", "tv"), types);
        // Page 400 is expected to lie past the last page, where the call gives an empty list
        // instead of failing.
        List<TmdbMovie> pastTheEnd = await(c -> TMDB.getTrendingWeek(400, c));
        assertTrue(pastTheEnd.isEmpty());
    }

    @Test
    public void parseItemDropsUntitledAndBlankOrNullPaths() throws Exception {
        // poster_path holds the literal string "null" and backdrop_path is empty, and both must
        // come back as null. The title comes from name, and the year from first_air_date:
        // 2021-04-02 gives 2021.
        JSONObject show = new JSONObject("{\"id\": 7, \"name\": \"A Show\", \"poster_path\": \"null\","
                + " \"backdrop_path\": \"\", \"first_air_date\": \"2021-04-02\", \"media_type\": \"tv\"}");
        TmdbMovie parsed = TMDB.parseItem(show, null);
        assertEquals("A Show", parsed.title);
        assertNull(parsed.posterPath);
        assertNull(parsed.backdropPath);
        assertEquals("2021", parsed.getReleaseYear());
        // No title or name gives null, and so does a person entry even when it has a name.
        assertNull(TMDB.parseItem(new JSONObject("{\"id\": 8, \"media_type\": \"movie\"}"), null));
        assertNull(TMDB.parseItem(new JSONObject("{\"id\": 9, \"name\": \"Someone\", \"media_type\": \"person\"}"), null));
    }

    /**
     * Page 1 of popular movies, kept only where getBackdropUrl is not null. Callers index 0 to 2,
     * so they need at least three such movies on that page.
     */
    private static List<TmdbMovie> withBackdrops() throws InterruptedException {
        List<TmdbMovie> popular = await(c -> TMDB.getPopularMovies(1, c));
        List<TmdbMovie> found = new ArrayList<>();
        for (TmdbMovie movie : popular) {
            if (movie.getBackdropUrl() != null) {
                found.add(movie);
            }
        }
        return found;
    }

    @Test
    public void preCacheJobsStoreEachTitlesBackdrop() throws Exception {
        List<TmdbMovie> movies = withBackdrops();
        // Emptying the cache first makes the final size count only what the three loads below add.
        BitmapCache.bitmapCache.evictAll();
        // Three different loaders, each given a different movie, so every entry checked below
        // comes from its own load.
        await(c -> new ImageLoadCoroutine(movies.get(0)).load(c));
        await(c -> new PosterImageLoader(movies.get(1)).load(c));
        await(c -> LoadPosterKt.loadPoster(movies.get(2), c));
        for (TmdbMovie movie : movies.subList(0, 3)) {
            assertTrue(BitmapCache.isCached(movie.getBackdropUrl()));
        }
        // Exactly three entries means each load stored one bitmap, keyed by its backdrop URL.
        assertEquals(3, BitmapCache.bitmapCache.size());
    }

    @Test
    public void loadMoreAppendsAPageAndRebindsTheRowStillShown() throws Exception {
        TmdbMovie next = withBackdrops().get(0);
        // The fetcher ignores the page number and always returns the single movie next.
        ResultsHolder row = new ResultsHolder("Popular", "popular", 0, (page, c) -> List.of(next));
        BrowseRowsAdapter rows = new BrowseRowsAdapter(List.of(row), new Callback(1, new Object()));
        BrowseRowHolder holder = rows.onCreateViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Selvania)), 0);
        // Binding first makes this holder show the row, the case in which the load is expected to
        // rebind it.
        rows.bind(holder, row);
        // After loading page 2, the row's items must be the fetched list and the holder's poster
        // adapter must show its one item.
        await(c -> LoadMoreCoroutineKt.loadMoreCoroutine(row, holder, rows, 2, c));
        assertEquals(List.of(next), row.items);
        assertEquals(1, holder.posters.getAdapter().getItemCount());

        // A fetch that returns nothing must still clear isLoading, which is set by hand here as if
        // a load were under way.
        ResultsHolder empty = new ResultsHolder("Empty", "empty", 0, (page, c) -> List.of());
        empty.isLoading = true;
        await(c -> LoadMoreCoroutineKt.loadMoreCoroutine(empty, holder, rows, 2, c));
        assertFalse(empty.isLoading);
    }
}
