/*
 * Runnable that drives a cast session's screen on PlayerActivity, choosing its work from kind.
 * Kind 0 turns the screen into cast mode: it hides the local controls, cancels the progress job,
 * swaps the remote media callback, locks portrait, shows the overlay panel, pauses the local
 * ExoPlayer, fills the title, device and status text, and wires the overlay buttons to the
 * session. Kind 1 queues a kind 2 task for the title and refreshes the cast controls and progress.
 * The default branch rebuilds the title from the remote media metadata. Kind 0 throws if
 * activity.binding is unset, while the default branch catches that failure.
 */
package unnamed;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.internal.Preconditions;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

import org.selvania.player.R;
import org.selvania.player.cast.CastKeepAliveService;
import org.selvania.player.ui.PlayerActivity;

public final class CastSessionTask implements Runnable {
   /**
    * Selects the branch in run(): 0 and 1 have their own cases, and every other value, such as the
    * 2 that case 1 posts, falls into default.
    */
   public final int kind;

   public final PlayerActivity activity;

   public final CastSession session;

   public CastSessionTask(final int n, final CastSession caster, final PlayerActivity player) {
      this.kind = n;
      this.activity = player;
      this.session = caster;
   }

   // Kind 0 switches the screen into cast mode, kind 1 refreshes the cast controls and
   // queues a title update, any other kind shows the title of the remote media.
   @Override
   public final void run() {
      CastSession session = this.session;
      PlayerActivity activity = this.activity;
      PlayerControlsBinding binding;
      switch (kind) {
         case 1:
            // checkNotNullParameter throws before anything is touched if either captured value is
            // null; each branch repeats the same two checks.
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(session, "$session");
            // Activity.runOnUiThread runs the kind 2 task at once when called on the main thread
            // and posts it otherwise, which matters because that branch calls
            // Preconditions.checkMainThread.
            activity.runOnUiThread(new CastSessionTask(2, session, activity));
            activity.refreshCastControls();
            activity.refreshCastProgress();
            break;

         default:
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(session, "$session");

            // Anything thrown while reading the remote media is caught and handed to ResultKt.createFailure, so it
            // never leaves run(). This includes the NullPointerException from a missing binding.
            try {
               // Off the main thread checkMainThread throws, the catch below absorbs it, and
               // neither the title nor the status changes.
               Preconditions.checkMainThread();
               RemoteMediaClient client = session.getRemoteMediaClient();
               if (client != null) {
                  MediaInfo info = client.getMediaInfo();
                  if (info != null) {
                     MediaMetadata metadata = info.getMetadata();
                     if (metadata != null) {
                        MediaMetadata extras = metadata;
                        // Example: with TITLE absent and SERIES_TITLE "News", the base is "News";
                        // if both are absent, title stays null and only the episode suffix can be
                        // added.
                        String mainTitle = extras.getString("com.google.android.gms.cast.metadata.TITLE");
                        String title = mainTitle;
                        if (mainTitle == null) {
                           title = extras.getString("com.google.android.gms.cast.metadata.SERIES_TITLE");
                        }

                        int season = extras.getInt("com.google.android.gms.cast.metadata.SEASON_NUMBER");
                        int episode = extras.getInt("com.google.android.gms.cast.metadata.EPISODE_NUMBER");
                        StringBuilder label = new StringBuilder();
                        if (title != null && (true ^ BlankChecks.isNullOrBlank(title))) {
                           label.append(title);
                        }

                        // The suffix needs both numbers above zero. With title "Show", season 2
                        // and episode 5 the label is "Show S2E5"; with season 0 it stays "Show";
                        // with a blank title it is " S2E5", which is not blank and so is still
                        // shown.
                        if (season > 0 && episode > 0) {
                           StringBuilder suffix = new StringBuilder(" S");
                           suffix.append(season);
                           suffix.append('E');
                           suffix.append(episode);
                           label.append(suffix.toString());
                        }

                        String text = label.toString();
                        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
                        // The label is stored and shown only when BlankChecks.isNullOrBlank(text) is false. The
                        // casting status below is set either way.
                        if (!BlankChecks.isNullOrBlank(text)) {
                           activity.mediaTitle = text;
                           // binding is read fresh before every use instead of once, and each read
                           // throws Kotlin's uninitialized-property error when it is null.
                           binding = activity.binding;
                           if (binding == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("binding");
                              throw null;
                           }

                           binding.castTitleText.setText(text);
                        }

                        binding = activity.binding;
                        if (binding == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("binding");
                           throw null;
                        }

                        binding.castStatusText.setText(activity.getString(R.string.cast_status_casting));
                     }
                  }
               }
            } catch (Throwable error) {
               // The returned failure value is discarded, so an error here only leaves the views
               // unchanged.
               ResultKt.createFailure(error);
            }
            break;

         case 0:
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Intrinsics.checkNotNullParameter(session, "$session");
            // castingActive is already true by the time prepareForCast is called.
            activity.castingActive = true;
            activity.prepareForCast();
            // Passing null removes every pending callback and message on uiHandler, so nothing
            // queued on it earlier runs after the switch.
            activity.uiHandler.removeCallbacksAndMessages(null);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // The running animation is cancelled first; otherwise it could keep changing alpha
            // after alpha is forced to 0 and the container is hidden.
            binding.controlsContainer.animate().cancel();
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.controlsContainer.setAlpha(0.0F);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.controlsContainer.setVisibility(View.GONE);
            activity.setControlsShown(false);
            // The old progress job is cancelled and the field is cleared, so refreshCastProgress
            // at the end of this branch is called with castProgressJob null.
            Job progressJob = activity.castProgressJob;
            if (progressJob != null) {
               progressJob.cancel(null);
            }

            activity.castProgressJob = null;
            // The previous callback, if any, is unregistered from the current client before a new
            // one is registered below, so repeated kind 0 runs on one session do not leave the old
            // listener registered. A failure while unregistering is caught, so setup continues.
            RemoteMediaClient.Callback oldCallback = activity.getCastMediaCallback();
            if (oldCallback != null) {
               try {
                  Preconditions.checkMainThread();
                  RemoteMediaClient client = session.getRemoteMediaClient();
                  if (client != null) {
                     Preconditions.checkMainThread();
                     client.unregisterCallback(oldCallback);
                  }
               } catch (Throwable error) {
                  ResultKt.createFailure(error);
               }
            }

            activity.setCastMediaCallback(null);
            // Integer.MIN_VALUE marks that no orientation is saved. Only the first entry records
            // the orientation, so running kind 0 again does not overwrite it with the portrait
            // value set next.
            if (activity.savedOrientation == Integer.MIN_VALUE) {
               activity.savedOrientation = activity.getRequestedOrientation();
            }

            // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
            activity.setRequestedOrientation(1);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.overlayPanel.animate().cancel();
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // Full alpha, a translationZ of 200 and bringToFront keep the overlay panel visible
            // and drawn above its siblings, even if it was faded out or behind them.
            binding.overlayPanel.setAlpha(1.0F);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.overlayPanel.setTranslationZ(200.0F);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.overlayPanel.setVisibility(View.VISIBLE);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.overlayPanel.bringToFront();

            try {
               CastKeepAliveService.start(activity);
            } catch (Throwable ignored) {
               // a keep-alive service that fails to start does not stop casting
            }

            // Whether local playback was set to play is recorded before pausing, so the value is
            // captured while it is still true; pausing keeps the phone from playing alongside the
            // receiver.
            ExoPlayer localPlayer = activity.player;
            if (localPlayer != null) {
               activity.setWasPlayingBeforeCast(localPlayer.getPlayWhenReady());
               localPlayer.setPlayWhenReady(false);
            }

            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.controlsContainer.setVisibility(View.GONE);
            activity.setControlsShown(false);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.overlayPanel.setVisibility(View.VISIBLE);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // Title fallback: a non-blank mediaTitle wins, then currentMedia.name, then "".
            // Example: mediaTitle " " with a current item named "Clip" shows "Clip"; with no
            // current item the title is empty.
            String shownTitle = activity.mediaTitle;
            if (BlankChecks.isNullOrBlank(shownTitle)) {
               StreamSource item = activity.currentMedia;
               shownTitle = "";
               if (item != null) {
                  String itemTitle = item.name;
                  shownTitle = "";
                  if (itemTitle != null) {
                     shownTitle = itemTitle;
                  }
               }
            }

            binding.castTitleText.setText(shownTitle);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            Preconditions.checkMainThread();
            // The friendly name of the session's CastDevice goes into subtitleText; a missing
            // device or name falls back to the cast_device_fallback string.
            CastDevice device = session.getCastDevice();
            String deviceName = device == null ? null : device.getFriendlyName();
            if (deviceName == null) {
               deviceName = activity.getString(R.string.cast_device_fallback);
            }

            binding.subtitleText.setText(deviceName);
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.castStatusText.setText(activity.getString(R.string.cast_status_casting));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // setOnClickListener keeps one listener per view, so each kind 0 run replaces these
            // handlers. The integer passed to each listener class selects its action there.
            binding.closeButton.setOnClickListener(new PlayerControlsListener(activity, 24));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.castButton.setOnClickListener(new SessionClickListener(11, session));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.stopButton.setOnClickListener(new BindingClickListener(0, session, activity));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.pauseButton.setOnClickListener(new BindingClickListener(1, session, activity));
            activity.refreshCastControls();
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.rewindButton.setOnClickListener(new PlayerControlsListener(activity, 25));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.forwardButton.setOnClickListener(new PlayerControlsListener(activity, 26));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.muteButton.setOnClickListener(new BindingClickListener(session, activity));
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding.settingsButton.setOnClickListener(new PlayerControlsListener(activity, 27));
            // The callback is stored on the activity before it is registered, which is how a later
            // kind 0 run finds it through getCastMediaCallback and unregisters it. If the session
            // has no RemoteMediaClient, the callback is stored but never registered.
            MediaListener callback = new MediaListener(session, activity);
            activity.setCastMediaCallback(callback);
            Preconditions.checkMainThread();
            RemoteMediaClient remoteClient = session.getRemoteMediaClient();
            if (remoteClient != null) {
               remoteClient.registerCallback(callback);
            }

            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // Touches on the progress slider go to a CastStateListener bound to this session and
            // activity.
            binding.progressSeekBar.addOnSliderTouchListener(new CastStateListener(session, activity));
            activity.refreshCastProgress();
      }
   }
}
