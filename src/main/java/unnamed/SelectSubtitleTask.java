package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import org.selvania.player.ui.PlayerActivity;

/**
 * Applies a track override on the player and, while casting, hands the matching
 * subtitle to the cast session.
 */
public final class SelectSubtitleTask extends ArityLambda implements Callback2 {
  public final ExoPlayer exoPlayer;
  public final TrackGroup tracks;
  public final int selectedIndex;
  public final PlayerActivity activity;
  public final String language;
  public final String title;

  public SelectSubtitleTask(
      ExoPlayer exoPlayer,
      TrackGroup tracks,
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
  public final Object call() {
    MediaPlayer2 player = (MediaPlayer2) this.exoPlayer;
    // The current parameters are copied into a builder, changed, and set back in one call.
    PlayerParameters parameters = player.getTrackParameters();
    MediaItemBuilder builder = new MediaItemBuilder(parameters);
    builder.setTrackTypeDisabled(3, false);
    builder.setOverride(new ListenerWrapper(this.tracks.group, this.selectedIndex));
    player.setTrackParameters(builder.build());

    PlayerActivity activity = this.activity;
    CancelToken cancelToken = activity.currentMedia;
    SubtitleTrack2 track = null;
    if (cancelToken != null) {
      Iterable subtitles = cancelToken.subtitles;
      if (subtitles != null) {
        for (Object item : subtitles) {
          SubtitleTrack2 candidate = (SubtitleTrack2) item;
          // candidate.language is compared with title, and candidate.label with language. Because
          // && binds first, the label test alone can match. The first match wins.
          if (this.title != null && TextUtil.sameText(candidate.language, this.title)
              || TextUtil.sameText(candidate.label, this.language)) {
            track = candidate;
            break;
          }
        }
      }
    }
    // The cast hand-off needs both a matching track and an active cast.
    if (track != null && activity.isCasting()) {
      activity.selectCastSubtitle(track.uri, track.language, this.language);
    }
    return TextMatcher.NONE;
  }
}
