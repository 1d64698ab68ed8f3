/*
 * When invoked, enables text tracks and overrides the text selection on the player with one track
 * of a group. It then looks up a matching subtitle in the activity's current media and, while
 * casting, applies that subtitle to the cast session. It always returns Unit.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.selvania.player.ui.PlayerActivity;

/**
 * Applies a track override on the player and, while casting, hands the matching
 * subtitle to the cast session.
 */
public final class SelectSubtitleTask extends Lambda implements Function0 {
  public final ExoPlayer exoPlayer;
  public final Tracks.Group tracks;
  public final int selectedIndex;
  public final PlayerActivity activity;
  public final String language;
  public final String title;

  public SelectSubtitleTask(
      ExoPlayer exoPlayer,
      Tracks.Group tracks,
      int selectedIndex,
      PlayerActivity activity,
      String language,
      String title) {
    super(0);
    this.exoPlayer = exoPlayer;
    this.tracks = tracks;
    this.selectedIndex = selectedIndex;
    this.activity = activity;
    this.language = language;
    this.title = title;
  }

  @Override
  public final Object invoke() {
    ExoPlayer player = this.exoPlayer;
    TrackSelectionParameters parameters = player.getTrackSelectionParameters();
    TrackSelectionParameters.Builder builder = parameters.buildUpon();
    // Text tracks are re-enabled first so the override applies even if text was turned off.
    builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
    // setOverrideForType replaces any existing override for the same track type.
    builder.setOverrideForType(new TrackSelectionOverride(this.tracks.getMediaTrackGroup(), this.selectedIndex));
    player.setTrackSelectionParameters(builder.build());

    PlayerActivity activity = this.activity;
    StreamSource streamSource = activity.currentMedia;
    StreamSubtitle track = null;
    if (streamSource != null) {
      Iterable subtitles = streamSource.subtitles;
      if (subtitles != null) {
        // The first subtitle wins, compared ignoring case: either its language equals the title
        // field or its label equals the language field. The title check runs only when title is
        // non-null; for example, title "en" matches a subtitle with language "EN".
        for (Object item : subtitles) {
          StreamSubtitle candidate = (StreamSubtitle) item;
          if (this.title != null && StringsKt.equals(candidate.language, this.title, true)
              || StringsKt.equals(candidate.label, this.language, true)) {
            track = candidate;
            break;
          }
        }
      }
    }
    // When no subtitle matched or casting is off, nothing goes to the cast session, but the player
    // override still stands.
    if (track != null && activity.isCasting()) {
      activity.applyCastSubtitle(track.url, track.language, this.language);
    }
    return Unit.INSTANCE;
  }
}
