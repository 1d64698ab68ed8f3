/*
 * Coroutine body that searches several subtitle sources for the media playing in a PlayerActivity
 * and hands the combined list back to the UI thread. The sources are tried in a fixed order, and
 * each later one runs only while the list is still empty. The order is the opensubtitles.org XML
 * search by IMDb id, then by this.title, then by show title for tv items, then the opensubtitles
 * REST search by id, then the subdl API by id or title. Any exception skips the remaining sources
 * and posts an error task instead.
 */
package unnamed;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.selvania.player.ui.PlayerActivity;

public final class SubtitleSearcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlayerActivity activity;
    public final String title;

    public SubtitleSearcher(PlayerActivity playerActivity, String title, Continuation continuation) {
        super(2, continuation);
        this.activity = playerActivity;
        this.title = title;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((SubtitleSearcher) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new SubtitleSearcher(this.activity, this.title, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        PlayerActivity playerActivity = this.activity;
        ResultKt.throwOnFailure(result);
        try {
            PlaybackInfo playbackInfo = playerActivity.playbackInfo;
            String imdbId = playbackInfo != null ? playbackInfo.imdbId : null;
            // A missing, blank or "_" id counts as no id, so every id-based source is skipped.
            if (imdbId == null || StringsKt.isBlank(imdbId) || imdbId.equals("_")) {
                imdbId = null;
            }
            ArrayList results = new ArrayList();
            if (imdbId != null && !StringsKt.isBlank(imdbId)) {
                // The XML search uses the tt prefix: an id of 1234567 becomes tt1234567, while
                // tt1234567 stays as it is.
                if (!imdbId.startsWith("tt")) {
                    imdbId = "tt".concat(imdbId);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("https://www.opensubtitles.org/en/search/sublanguageid-all/imdbid-");
                sb.append(imdbId);

                PlaybackInfo playbackInfo2 = playerActivity.playbackInfo;
                // Season and episode are added only for tv items that have both values; otherwise
                // the URL names the id alone.
                if (playbackInfo2 != null && Intrinsics.areEqual(playbackInfo2.type, "tv")) {
                    Integer season = playbackInfo2.season;
                    if (season != null && playbackInfo2.episode != null) {
                        sb.append("/season-" + season + "/episode-" + playbackInfo2.episode);
                    }
                }
                sb.append("/xml");
                String page = PlayerActivity.fetchPage(playerActivity, sb.toString());
                if (page != null) {
                    results.addAll(PlayerActivity.parseSubtitleList(playerActivity, page));
                }
            }
            if (results.isEmpty()) {
                // This search uses the title passed to the constructor, which can differ from the
                // playbackInfo.title used by the tv fallback and by subdl below.
                String titlePage = PlayerActivity.fetchPage(playerActivity, "https://www.opensubtitles.org/en/search/sublanguageid-all/moviename-" + URLEncoder.encode(this.title, "UTF-8") + "/xml");
                if (titlePage != null) {
                    results.addAll(PlayerActivity.parseSubtitleList(playerActivity, titlePage));
                }
            }
            if (results.isEmpty()) {
                PlaybackInfo playbackInfo3 = playerActivity.playbackInfo;
                // Runs only for tv items with a non-blank show title; a null title is turned into
                // an empty string and so counts as blank.
                if (Intrinsics.areEqual(playbackInfo3 != null ? playbackInfo3.type : null, "tv")) {
                    PlaybackInfo playbackInfo4 = playerActivity.playbackInfo;
                    String showTitle = playbackInfo4 != null ? playbackInfo4.title : null;
                    if (showTitle == null) {
                        showTitle = "";
                    }
                    if (!StringsKt.isBlank(showTitle)) {
                        String showPage = PlayerActivity.fetchPage(playerActivity, "https://www.opensubtitles.org/en/search/sublanguageid-all/moviename-" + URLEncoder.encode(showTitle, "UTF-8") + "/xml");
                        if (showPage != null) {
                            results.addAll(PlayerActivity.parseSubtitleList(playerActivity, showPage));
                        }
                    }
                }
            }
            if (results.isEmpty() && imdbId != null && !StringsKt.isBlank(imdbId)) {
                if (imdbId.startsWith("tt")) {
                    // The REST search takes the id without its prefix, so tt1234567 is sent as
                    // 1234567. imdbId keeps this stripped form from here on, so subdl also gets
                    // only the digits.
                    imdbId = imdbId.substring(2);
                }
                ArrayList restResults = PlayerActivity.fetchOpenSubtitles("https://rest.opensubtitles.org/search/imdbid-" + imdbId);
                if (restResults != null) {
                    results.addAll(restResults);
                }
            }
            if (results.isEmpty()) {
                if (imdbId != null && imdbId.startsWith("tt")) {
                    imdbId = imdbId.substring(2);
                }
                PlaybackInfo playbackInfo5 = playerActivity.playbackInfo;
                String mediaTitle;
                // The title is used only when there is no id. It comes from playbackInfo, and a
                // null playbackInfo or title leaves subdlUrl null, so subdl is skipped.
                String encodedTitle = (playbackInfo5 == null || (mediaTitle = playbackInfo5.title) == null) ? null : URLEncoder.encode(mediaTitle, "UTF-8");
                String subdlUrl = null;
                if (imdbId != null) {
                    subdlUrl = "https://api.subdl.com/api/v1/subtitles?imdb_id=" + imdbId + "&languages=en,nl";
                } else if (encodedTitle != null) {
                    subdlUrl = "https://api.subdl.com/api/v1/subtitles?film_name=" + encodedTitle + "&languages=en,nl";
                }
                if (subdlUrl != null) {
                    ArrayList subdlResults = PlayerActivity.fetchSubdlSubtitles(subdlUrl);
                    if (subdlResults != null) {
                        results.addAll(subdlResults);
                    }
                }
            }
            // The results go to the UI thread even when every source came up empty, so the task
            // receives an empty list rather than nothing.
            playerActivity.runOnUiThread(new ActivityListTask(playerActivity, 14, results));
        } catch (Exception e) {
            Log.e("PlayerActivity", "Subtitle error: " + e.getMessage());
            playerActivity.runOnUiThread(new PlayerActivityTask(playerActivity, 10));
        }
        return Unit.INSTANCE;
    }
}
