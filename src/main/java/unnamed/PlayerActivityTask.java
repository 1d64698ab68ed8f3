/*
 * Runnable that performs one of several deferred actions on a PlayerActivity, chosen by an action
 * code fixed at construction. The actions clear pending seek state, hide or show controls and
 * overlays, and tear down the embedded WebView. Others update cast status text, or reapply a
 * subtitle offset either on the cast session or by rewriting a cached subtitle file and restarting
 * local playback. The rest enter or leave cast mode and refresh cast state. Every action reads and
 * writes the activity's fields and views directly, so run must execute on the thread that owns
 * those views.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.selvania.player.R;
import org.selvania.player.ui.PlayerActivity;

/** Deferred UI actions of {@link PlayerActivity}; {@code action} selects which one runs. */
public final class PlayerActivityTask implements Runnable {
  public final int action;
  public final PlayerActivity activity;

  public PlayerActivityTask(PlayerActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void run() {
    PlayerActivity activity = this.activity;
    // Codes 0 to 14 each pick one action, and any other code refreshes the cast controls.
    switch (action) {
      case 0:
        {
          activity.pendingSeekPosition = -1L;
          return;
        }
      case 1:
        {
          PlayerControlsBinding binding = activity.binding;
          binding.controlsContainer.setVisibility(View.INVISIBLE);
          return;
        }
      case 2:
        {
          // A scheduled fade is skipped while a seek is in progress.
          if (!activity.isSeeking()) {
            activity.fadeOutControls();
          }
          return;
        }
      case 3:
        {
          // The WebView is torn down in order: script pauses and empties every media element,
          // loading stops, a blank page is loaded, and then the view is destroyed. The field is
          // cleared last so no later action reaches the destroyed view, and each step rechecks it
          // for null.
          WebView view = activity.webView;
          if (view != null) {
            view.evaluateJavascript(
                "document.querySelectorAll('video,audio').forEach(function(m){m.pause();m.src='';})",
                null);
          }
          WebView view1 = activity.webView;
          if (view1 != null) {
            view1.stopLoading();
          }
          WebView view2 = activity.webView;
          if (view2 != null) {
            view2.loadUrl("about:blank");
          }
          WebView view3 = activity.webView;
          if (view3 != null) {
            view3.destroy();
          }
          activity.webView = null;
          return;
        }
      case 4:
        {
          PlayerControlsBinding binding = activity.binding;
          String string = activity.getString(R.string.cast_proxy_starting);
          binding.castStatusText.setText(string);
          return;
        }
      case 5:
        {
          // The overlay is hidden only while casting is active; otherwise it is left as it is.
          if (activity.castingActive) {
            activity.binding.overlayPanel.setVisibility(View.INVISIBLE);
          }
          return;
        }
      case 6:
        {
          // Skips view work for a finishing or destroyed activity, and hides the resize text only
          // when the overlay panel is not visible.
          if (!activity.isFinishing() && !activity.isDestroyed()) {
            if (activity.binding.overlayPanel.getVisibility() != View.VISIBLE) {
              activity.binding.resizeModeText.setVisibility(View.GONE);
            }
          }
          return;
        }
      case 7:
        {
          // Reapplies the subtitle offset to the subtitle text held in currentStreamUrl; nothing
          // happens when that is null.
          String subtitleText = activity.currentStreamUrl;
          if (subtitleText != null) {
            String shifted = PlayerActivity.shiftTimestamps(activity.subtitleOffsetMs, subtitleText);
            boolean casting = activity.isCasting();
            long fallbackPosition = 0L;
            // When casting, the stored URL is built from the unshifted text and saved with its
            // label and language. The media then reloads on the cast device at its approximate
            // position, or 0 without a remote client. A null session or null URL changes nothing.
            if (casting) {
              CastSession remote = activity.currentCastConnection();
              if (remote != null) {
                String castUrl = activity.buildSubtitleUrl(subtitleText);
                if (castUrl != null) {
                  activity.castSubtitleUrl = castUrl;
                  activity.castSubtitleLabel = activity.subtitleLabel;
                  activity.castSubtitleLanguage = activity.subtitleLanguage;
                  RemoteMediaClient position = remote.getRemoteMediaClient();
                  activity.loadMediaOnCast(remote, position != null ? position.getApproximateStreamPosition() : fallbackPosition);
                }
              }
            } else {
              StreamSource media = activity.currentMedia;
              if (media != null) {
                // The format is chosen by content: text that starts with WEBVTT after trimming,
                // matched case-sensitively, is saved as .vtt, and anything else as .srt.
                boolean isVtt =
                    StringsKt.startsWith(StringsKt.trim(shifted).toString(), "WEBVTT", false);
                // The file name carries the offset, so each offset has its own cache file; for
                // example, offset 1500 with SRT text writes sub_sync_1500.srt.
                File file =
                    new File(
                        activity.getCacheDir(),
                        "sub_sync_" + activity.subtitleOffsetMs + "." + (isVtt ? "vtt" : "srt"));
                // Any write failure drops the whole update silently, leaving the current media and
                // playback untouched.
                try {
                  Charset charset = StandardCharsets.UTF_8;
                  byte[] bytes = shifted.getBytes(charset);
                  FilesKt.writeBytes(file, bytes);
                } catch (Throwable e) {
                  return;
                }
                String uri = Uri.fromFile(file).toString();
                String language = activity.subtitleLanguage;
                // The new subtitle comes first, with "und" as its language when none is set. Every
                // existing subtitle with a different URL follows, so rewriting the same file never
                // duplicates it.
                List added =
                    CollectionsKt.listOf(
                        new StreamSubtitle(
                            uri, language == null ? "und" : language, activity.subtitleLabel));
                ArrayList others = new ArrayList<>();
                Iterator iterator = media.subtitles.iterator();
                while (iterator.hasNext()) {
                  Object item = iterator.next();
                  if (!Intrinsics.areEqual(((StreamSubtitle) item).url, uri)) {
                    others.add(item);
                  }
                }
                activity.currentMedia = StreamSource.withSubtitles(media, CollectionsKt.plus(added, others));
                // The position is read before playback restarts, because the start position is set
                // to 0 before playStream. Afterwards the player seeks back only when that saved
                // position was above 0.
                ExoPlayer player = activity.player;
                long position;
                if (player != null) {
                  position = player.getCurrentPosition();
                } else {
                  position = 0L;
                }
                activity.setReloading(true);
                activity.setStartPositionMs(0L);
                StreamSource updated = activity.currentMedia;
                Intrinsics.checkNotNull(updated);
                activity.playStream(updated);
                if (position > 0L) {
                  ExoPlayer basePlayer = activity.player;
                  if (basePlayer != null) {
                    basePlayer.seekTo(position);
                  }
                }
              }
            }
          }
          return;
        }
      case 8:
        {
          activity.binding.seekHintContainer.setVisibility(View.GONE);
          return;
        }
      case 9:
        // Actions 9 and 10 do the same thing: hide the blocking panel and show a short subtitle
        // search error.
        activity.binding.blockingPanel.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.subtitle_search_error, Toast.LENGTH_SHORT).show();
        return;
      case 10:
        activity.binding.blockingPanel.setVisibility(View.GONE);
        Toast.makeText(activity, R.string.subtitle_search_error, Toast.LENGTH_SHORT).show();
        return;
      case 11:
        // Leaves cast mode and reports a failure, filling the message with the literal word
        // "device".
        activity.castingActive = false;
        PlayerActivity.exitCastMode(activity);
        Toast.makeText(activity, activity.getString(R.string.cast_failed_fmt, "device"), Toast.LENGTH_LONG)
            .show();
        return;
      case 12:
        {
          // On Android 13 and later, notification permission is requested with code 4712 when it
          // is not granted. A failure to request is caught and discarded so entering cast mode
          // continues.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
              && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            try {
              activity.requestPermissions(
                  new String[] {"android.permission.POST_NOTIFICATIONS"}, 4712);
            } catch (Throwable e) {
              ResultKt.createFailure(e);
            }
          }
          activity.castingActive = true;
          // Integer.MIN_VALUE means no orientation is saved, so repeated entries keep the
          // orientation from before casting instead of overwriting it with the forced one.
          if (activity.savedOrientation == Integer.MIN_VALUE) {
            activity.savedOrientation = activity.getRequestedOrientation();
          }
          // Forces portrait while casting.
          activity.setRequestedOrientation(1);
          // Drops every callback queued on this handler so none of them runs after cast mode
          // starts.
          activity.handler.removeCallbacksAndMessages(null);
          PlayerControlsBinding binding = activity.binding;
          // Controls are hidden at once without animation, and the overlay is raised over them at
          // full alpha with elevation 200.
          binding.controlsContainer.animate().cancel();
          binding.controlsContainer.setAlpha(0.0F);
          binding.controlsContainer.setVisibility(View.GONE);
          activity.controlsVisible = false;
          binding.overlayPanel.animate().cancel();
          binding.overlayPanel.setAlpha(1.0F);
          binding.overlayPanel.setTranslationZ(200.0F);
          binding.overlayPanel.setVisibility(View.VISIBLE);
          binding.overlayPanel.bringToFront();
          String string = activity.getString(R.string.cast_connecting);
          binding.castStatusText.setText(string);
          String mediaTitle = activity.mediaTitle;
          // A null or blank title shows as empty text.
          String title = BlankChecks.isNullOrBlank(mediaTitle) ? "" : mediaTitle;
          binding.castTitleText.setText(title);
          binding.subtitleText.setText("");
          return;
        }
      // Unlike action 11, this leaves cast mode without a message.
      case 13:
        activity.castingActive = false;
        PlayerActivity.exitCastMode(activity);
        return;
      case 14:
        PlayerActivity.refreshCastState(activity);
        return;
      default:
        {
          activity.refreshCastControls();
          return;
        }
    }
  }
}
