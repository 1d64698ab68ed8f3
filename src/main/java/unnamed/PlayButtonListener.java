/*
 * Click listener for a movie or show item in BrowseActivity, with its behaviour fixed by type at
 * construction. Type 0 builds a player deep-link URI for the item and starts PlayerActivity with
 * it; any other value opens the item's detail screen.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;
import org.selvania.player.ui.BrowseActivity;
import org.selvania.player.ui.PlayerActivity;

public final class PlayButtonListener implements View.OnClickListener {
    public final int type;
    public final BrowseActivity activity;

    public PlayButtonListener(BrowseActivity browseActivity, TmdbMovie tmdbMovie, int i) {
        this.type = i;
        this.activity = browseActivity;
        this.item = tmdbMovie;
    }

    public final TmdbMovie item;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowseActivity browseActivity = this.activity;
        TmdbMovie tmdbMovie = this.item;
        switch (this.type) {
            case 0:
                Intrinsics.checkNotNullParameter(browseActivity, "this$0");
                Intrinsics.checkNotNullParameter(tmdbMovie, "$m");
                StringBuilder sb = new StringBuilder("hdoaz://player?title=");
                // Only the title is URL-encoded; the year is appended exactly as returned.
                sb.append(Uri.encode(tmdbMovie.title));
                // The year parameter is left out when getReleaseYear is null or blank.
                if (!BlankChecks.isNullOrBlank(tmdbMovie.getReleaseYear())) {
                    sb.append("&year=");
                    sb.append(tmdbMovie.getReleaseYear());
                }
                sb.append("&type=");
                String mediaType = tmdbMovie.mediaType;
                // Any media type other than exactly "tv", including null, is sent as movie.
                sb.append(Intrinsics.areEqual(mediaType, "tv") ? "tv" : "movie");
                sb.append("&tmdb_id=");
                int tmdbId = tmdbMovie.movieId;
                sb.append(tmdbId);
                // For shows, the season and episode come from WatchHistory.getSeasonEpisode keyed
                // by this id, and both are always appended.
                if (Intrinsics.areEqual(mediaType, "tv")) {
                    Pair seasonEpisode = WatchHistory.getSeasonEpisode(browseActivity, tmdbId);
                    int season = ((Number) seasonEpisode.getFirst()).intValue();
                    int episode = ((Number) seasonEpisode.getSecond()).intValue();
                    sb.append("&season=");
                    sb.append(season);
                    sb.append("&episode=");
                    sb.append(episode);
                }
                String url = sb.toString();
                Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
                Intent intent = new Intent(browseActivity, PlayerActivity.class);
                // The URI travels as the intent's data, and ActivityLauncher.start performs the
                // launch.
                intent.setData(Uri.parse(url));
                ActivityLauncher.start(browseActivity, intent);
                return;
            default:
                Intrinsics.checkNotNullParameter(browseActivity, "this$0");
                Intrinsics.checkNotNullParameter(tmdbMovie, "$m");
                BrowseActivity.openDetail(browseActivity, tmdbMovie);
                return;
        }
    }
}
