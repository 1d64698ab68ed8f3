/*
 * Coroutine body that fills the player activity's source list with pending stream entries for
 * several embed providers, then may reorder the list and loads its first entry. Each entry is a
 * StreamSource whose URL is "pending:", a provider tag and a colon, followed by a provider URL.
 * That URL is built from the slug, an IMDb or TMDB id and, for TV, the season and episode. invoke
 * makes a fresh instance through create and runs invokeSuspend once at once, and the body never
 * suspends. The activity methods called at the end read the finished list.
 */
package unnamed;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.selvania.player.ui.PlayerActivity;

public final class VideoSourceFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object result;
   public final PlaybackInfo media;
   public final String tmdbId;
   public final boolean isTv;
   public final PlayerActivity activity;
   public final String slug;
   public final String imdbId;


   @Override
   public final Continuation create(Object obj, Continuation completion) {
      VideoSourceFetcher continuation = new VideoSourceFetcher(
    		  this.media, this.tmdbId, this.isTv, this.activity, this.slug, this.imdbId, completion
      );
      continuation.result = obj;
      return continuation;
   }

   /**
    * Adds one entry for the slug and, when imdbId is non-null, a second for the IMDb id. Both are
    * built by the given UrlBuilder and share the same name and tag.
    */
   public static final void addPendingLink(PlayerActivity activity, String slug, String imdbId, String name, String tag,
		   UrlBuilder dispatcher) {
      activity.sources.add(new StreamSource(name, "pending:" + tag + ":" + dispatcher.build(slug), "Hls", null, 52));
      if (imdbId != null) {
    	  activity.sources.add(new StreamSource(name, "pending:" + tag + ":" + dispatcher.build(imdbId), "Hls", null, 52));
      }
   }

   /**
    * TV URLs append season and episode after the slug; movie URLs use the slug alone.
    */
   public static final String buildVidnestUrl(boolean isTv, PlaybackInfo media, String slug) {
      if (isTv) {
         return "https://vidnest.fun/tv/" + slug + "/" + media.season + "/" + media.episode;
      } else {
         return Commands.concat("https://vidnest.fun/movie/", slug);
      }
   }

   @Override
   public final Object invokeSuspend(Object stepResult) {
      // Rethrows if the resumed step carried a failure.
      ResultKt.throwOnFailure(stepResult);
      CoroutineScope scope = (CoroutineScope) this.result;
      SourceDispatcher dispatcher = new SourceDispatcher(this.isTv, this.media, 0);
      addPendingLink(this.activity, this.slug, this.imdbId, "VidLink", "vidlink", dispatcher);

      Matcher matcher;
      String lowerTitle = this.media.title.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(lowerTitle, "toLowerCase(...)");
      // Each run of characters outside a-z and 0-9 becomes one dash, so "the matrix: reloaded"
      // gives "the-matrix-reloaded".
      matcher =( Pattern.compile("[^a-z0-9]+")).matcher(lowerTitle);
      String humanTitle = matcher.replaceAll("-");
      Intrinsics.checkNotNullExpressionValue(humanTitle, "replaceAll(...)");
      // Strip leading and trailing dashes
      int start = 0;
      int end = humanTitle.length() - 1;
      boolean startFound = false;
      // Phase one moves start past leading dashes; after the first non-dash, phase two moves end
      // back over trailing dashes. "-up-" ends with start 1 and end 2, giving "up". An all-dash
      // string ends with start past end, giving an empty title.
      while (start <= end) {
         boolean isDash = humanTitle.charAt(startFound ? end : start) == '-';
         if (!startFound) {
            if (!isDash) {
               startFound = true;
            } else {
               start++;
            }
         } else {
            if (!isDash) {
               break;
            }
            end--;
         }
      }
      String displayTitle = humanTitle.subSequence(start, end + 1).toString();
      // The title is appended to the slug, so slug "603" and title "the-matrix" give
      // "603-the-matrix"; a blank title leaves the slug as is.
      String result = this.slug;
      if (!StringsKt.isBlank(displayTitle)) {
         result = this.slug + "-" + displayTitle;
      }

      this.activity.sources.add(new StreamSource("VidNest", Commands.concat("pending:vidnest:", buildVidnestUrl(this.isTv, this.media, result)), "Hls", null, 52));
      // With a title present, a second entry built from the bare slug follows the titled one.
      // Without a title, the first entry already uses the bare slug, so it is not repeated.
      if (!StringsKt.isBlank(displayTitle)) {
    	  this.activity.sources.add(new StreamSource("VidNest", Commands.concat("pending:vidnest:", buildVidnestUrl(this.isTv, this.media, this.slug)), "Hls", null, 52));
      }
      
      // An IMDb id without the "tt" prefix gets it, so "0133093" becomes "tt0133093". With no IMDb
      // id on the media, the constructor's tmdbId is used.
      String id = this.media.imdbId;
      if (this.media.imdbId != null) {
    	  if (!this.media.imdbId.startsWith("tt")) {
    		 id = "tt".concat(id);
    	  }
      } else {
    	  id = this.tmdbId;
      }
      String vidcoreUrl;
      if (this.isTv) {
         vidcoreUrl = "https://vidcore.net/tv/" + id + "/" + this.media.season + "/" + this.media.episode + "?autoPlay=true";
      } else {
         vidcoreUrl = Commands.concat3("https://vidcore.net/movie/", id, "?autoPlay=true");
      }

      this.activity.sources.add(new StreamSource("VidCore", Commands.concat("pending:vidcore:", vidcoreUrl), "Hls", null, 52));
      // Uses the media's own TMDB id and falls back to the constructor's tmdbId.
      String vidkingEmbedId = this.media.tmdbId;
      if (this.media.tmdbId == null) {
    	  vidkingEmbedId = this.tmdbId;
      }

      String vidkingUrl;
      if (this.isTv) {
         vidkingUrl = "https://www.vidking.net/embed/tv/" + vidkingEmbedId + "/" + this.media.season + "/" + this.media.episode + "?autoPlay=true";
      } else {
         vidkingUrl = Commands.concat3("https://www.vidking.net/embed/movie/", vidkingEmbedId, "?autoPlay=true");
      }
      
      this.activity.sources.add(new StreamSource("VidKing", Commands.concat("pending:vidking:", vidkingUrl), "Hls", null, 52));
      SourceDispatcher dispatcherVideasy = new SourceDispatcher(this.isTv, this.media, 1);
      // The second provider also gets a slug entry plus an optional IMDb entry, built by a
      // SourceDispatcher in mode 1.
      addPendingLink(this.activity, this.slug, this.imdbId, "Videasy", "videasy", dispatcherVideasy);
      String cinebyUrl;
      if (this.isTv) {
    	  
    	 // Both branches choose the TMDB id the same way as above before building the URL.
    	 if (this.media.tmdbId == null ) {
    		cinebyUrl = this.tmdbId;
    	 }else {
    		cinebyUrl = this.media.tmdbId;
    	 }
         cinebyUrl = "https://www.cineby.at/tv/" + cinebyUrl + "/" + this.media.season + "/" + this.media.episode + "?play=true";
      } else {
    	  if (this.media.tmdbId == null ) {
    	      cinebyUrl = this.tmdbId;
       	 }else {
       	      cinebyUrl = this.media.tmdbId;
       	 }
         cinebyUrl = Commands.concat3("https://www.cineby.at/movie/", cinebyUrl, "?play=true");
      }

      this.activity.sources.add(new StreamSource("Cineby", Commands.concat("pending:cineby:", cinebyUrl), "Hls", null, 52));
      String preferredName = this.activity.preferredServer;
      PlayerActivity playerActivity = this.activity;
      // When a preferred server name is set, the list is replaced by a sorted copy ordered by
      // SourceOrder with that name. sortedWith is stable, so ties keep the order in which entries
      // were added.
      if (preferredName != null) {
    	  String preferred = preferredName;
         List sorted = CollectionsKt.sortedWith(playerActivity.sources, new SourceOrder(1, preferred));
         playerActivity.sources.clear();
         playerActivity.sources.addAll(sorted);
      }

      // The label is refreshed from the finished list before entry 0, taken after any reordering,
      // is loaded.
      this.activity.updateServersLabel();
      this.activity.loadServer(0);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Builds a fresh instance on each call and runs its body at once with Unit; because the body
      // never suspends, the work is done before this returns.
      VideoSourceFetcher fetcher = (VideoSourceFetcher) this.create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      fetcher.invokeSuspend(unit);
      return unit;
   }

   public VideoSourceFetcher(PlaybackInfo media, String tmdbId, boolean isTv, PlayerActivity activity, String slug,
		   String imdbId, Continuation completion) {
      // Arity 2 matches the Function2 interface this lambda implements.
      super(2, completion);
      this.media = media;
      this.tmdbId = tmdbId;
      this.isTv = isTv;
      this.activity = activity;
      this.slug = slug;
      this.imdbId = imdbId;
   }
}
