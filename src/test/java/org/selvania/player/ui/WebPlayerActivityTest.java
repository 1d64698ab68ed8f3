/*
 * Opens the web player with a TMDB id, an IMDb id, a season and an episode, then reads the URL its
 * WebView last loaded through Robolectric's shadow. A season and episode of -1 give the movie
 * address; other values go into the TV address. A spinner offers five sources, and selecting one
 * reloads the page using that source's URL pattern; back finishes the screen.
 */
package org.selvania.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SpinnerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPlayerActivityTest {
    // Starts the web player with the extras the detail screen gives it.
    private static WebPlayerActivity open(int season, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPlayerActivity.class)
                .putExtra("tmdb_id", "201").putExtra("imdb_id", "tt9700201")
                .putExtra("season", season).putExtra("episode", episode);
        WebPlayerActivity activity = Robolectric.buildActivity(WebPlayerActivity.class, intent).setup().get();
        // The first page load is posted, so idling lets it be recorded before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(WebPlayerActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void aFilmAndAnEpisodeOpenOnTheFirstSourceForTheirIds() {
        assertEquals("https://autoembed.co/movie/tmdb/201", loaded(open(-1, -1)));
        // For season 2, episode 3 the TMDB id, season and episode are joined by hyphens, giving
        // 201-2-3.
        assertEquals("https://autoembed.co/tv/tmdb/201-2-3", loaded(open(2, 3)));
    }

    @Test
    public void thePickerListsTheFiveSourcesAndLoadsThePickedOne() {
        WebPlayerActivity activity = open(1, 12);
        SpinnerAdapter adapter = activity.sourceSpinner.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add(adapter.getItem(i).toString());
        assertEquals(Arrays.asList("AutoEmbed", "2Embed", "VidLink", "MultiEmbed", "Embed.su"), labels);
        // The selection listener runs through the looper, so each setSelection is followed by an
        // idle before the URL is read.
        activity.sourceSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 puts the IMDb id in a query with s and e parameters, while index 2 below puts
        // the TMDB id, season and episode in the path.
        assertEquals("https://multiembed.mov/directstream.php?video_id=tt9700201&s=1&e=12", loaded(activity));
        activity.sourceSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://vidlink.pro/tv/201/1/12?autoplay=true", loaded(activity));
    }

    @Test
    public void backLeavesTheScreen() {
        WebPlayerActivity activity = open(-1, -1);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
