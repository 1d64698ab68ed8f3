/*
 * Turns single and double taps on the player screen into control actions on the PlayerActivity it
 * holds. A single tap toggles the cast overlay panel while casting, or the player controls
 * otherwise. It does nothing when the screen is locked or playback is blocked. A double tap seeks
 * 10 seconds back or forward, or toggles play/pause, unless the user has turned it off. It sends
 * the command to the remote cast client or to the local ExoPlayer. Both paths share the activity's
 * pendingSeekPosition, so repeated double taps build on the last target rather than on the
 * player's reported position.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.internal.Preconditions;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import org.selvania.player.ui.PlayerActivity;

public final class ActivityGestureListener extends GestureDetector.SimpleOnGestureListener {
   /**
    * All state that the tap handlers read and change lives on this activity; the listener keeps
    * none of its own.
    */
   public final PlayerActivity activity;

   public ActivityGestureListener(PlayerActivity activity) {
      this.activity = activity;
   }

   /**
    * Always returns true, so every confirmed single tap is consumed, even when the screen is
    * locked or the tap is ignored.
    */
   @Override
   public final boolean onSingleTapConfirmed(MotionEvent e) {
      Intrinsics.checkNotNullParameter(e, "e");
      PlayerActivity activity = this.activity;
      if (!activity.isLocked()) {
         if (!activity.castingActive) {
            if (!activity.hasActiveStream) {
               return true;
            }

            PlayerControlsBinding binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // Visibility 0 is View.VISIBLE; while the blocking panel is shown, a tap leaves the
            // controls alone.
            if (binding.blockingPanel.getVisibility() == 0) {
               return true;
            }
         }

         if (activity.castingActive) {
            // A visible overlay fades out on tap; otherwise it is brought back.
            PlayerControlsBinding binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // The fade runs only if the panel is both mostly opaque and VISIBLE; a half-faded or
            // hidden panel falls through and is shown again.
            if (binding.overlayPanel.getAlpha() > 0.5F) {
               PlayerControlsBinding binding2 = activity.binding;
               if (binding2 == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
               }

               if (binding2.overlayPanel.getVisibility() == 0) {
                  PlayerControlsBinding binding3 = activity.binding;
                  if (binding3 == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  }

                  ViewPropertyAnimator animator = binding3.overlayPanel.animate().alpha(0.0F);
                  Intrinsics.checkNotNullExpressionValue(animator, "alpha(...)");
                  AnimationBuilder.withDuration(animator, 200L).withEndAction(new PlayerActivityTask(activity, 5)).start();
                  return true;
               }
            }

            PlayerControlsBinding binding2 = activity.binding;
            if (binding2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            // Cancelling first stops any fade in progress, and a cancelled ViewPropertyAnimator
            // does not run its end action, so that action cannot undo the reshow.
            binding2.overlayPanel.animate().cancel();
            PlayerControlsBinding binding3 = activity.binding;
            if (binding3 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding3.overlayPanel.setAlpha(1.0F);
            PlayerControlsBinding binding4 = activity.binding;
            if (binding4 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding4.overlayPanel.setVisibility(0);
            PlayerControlsBinding binding5 = activity.binding;
            if (binding5 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            binding5.overlayPanel.bringToFront();
         } else if (activity.getControlsShown()) {
            activity.fadeOutControls();
         } else {
            activity.showControls();
         }
      }

      return true;
   }

   /**
    * Returns false when the setting is off, when no cast client exists while casting, or when
    * there is no local player, leaving the event unconsumed.
    */
   @Override
   public final boolean onDoubleTap(MotionEvent e) {
      Intrinsics.checkNotNullParameter(e, "e");
      PlayerActivity activity = this.activity;
      Intrinsics.checkNotNullParameter(activity, "ctx");
      SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("selvania_prefs", 0);
      Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
      // The setting defaults to true, so double-tap seeking stays on unless it is stored as false.
      if (!prefs.getBoolean("double_tap_seek", true)) {
         return false;
      }

      PlayerControlsBinding binding = activity.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      // If the view has not been laid out, width is 0: no tap is below 0, and any tap with x above
      // 0 counts as the right third.
      int width = binding.playerView.getWidth();
      // Left third seeks back 10s, right third seeks forward 10s, middle toggles playback.
      if (activity.isCasting()) {
         CastSession session = activity.currentCastConnection();
         if (session != null) {
            // Throws unless called on the main thread, where the cast remote client must be used.
            Preconditions.checkMainThread();
            RemoteMediaClient client = session.getRemoteMediaClient();
            if (client != null) {
               float x = e.getX();
               float widthF = width;
               if (x < widthF / 3.0F) {
                  // A negative pending position means no target is pending, so the seek starts
                  // from the live position; otherwise it stacks. From 50000 ms, two quick taps
                  // give 40000 and then 30000, even before the stream reports the first seek. The
                  // result never drops below 0, so 4000 gives 0.
                  long pending = activity.pendingSeekPosition;
                  long position = activity.pendingSeekPosition = RangesKt.coerceAtLeast((pending < 0L ? client.getApproximateStreamPosition() : pending) - 10000L, 0L);
                  client.seek(new MediaSeekOptions.Builder().setPosition(position).build());
                  activity.showSeekIndicator("-10s", true);
               } else if (e.getX() > widthF * 2.0F / 3.0F) {
                  long duration = client.getStreamDuration();
                  Long knownDuration = duration;
                  // A duration of 0 or less counts as unknown and leaves the forward seek
                  // uncapped; otherwise it is clamped, so 55000 + 10000 with a 60000 duration
                  // gives 60000.
                  if (duration <= 0L) {
                     knownDuration = null;
                  }

                  long maxPosition = knownDuration != null ? knownDuration.longValue() : Long.MAX_VALUE;
                  long pending = activity.pendingSeekPosition;
                  long position = activity.pendingSeekPosition = RangesKt.coerceAtMost((pending < 0L ? client.getApproximateStreamPosition() : pending) + 10000L, maxPosition);
                  client.seek(new MediaSeekOptions.Builder().setPosition(position).build());
                  activity.showSeekIndicator("+10s", false);
               } else {
                  if (client.isPlaying()) {
                     client.pause();
                  } else {
                     client.play();
                  }

                  activity.updatePlayPauseButton();
               }

               // The cast path keeps the controls up for 8 s and, unlike the local path, posts no
               // callback here.
               activity.scheduleHideControls(8000L);
               return true;
            }
         }

         return false;
      }

      ExoPlayer player = activity.player;
      if (player == null) {
         return false;
      }

      float x = e.getX();
      float widthF = width;
      if (x < widthF / 3.0F) {
         // Same stacking rule as the cast path, using ExoPlayer's current position when nothing is
         // pending.
         long pending = activity.pendingSeekPosition;
         player.seekTo(activity.pendingSeekPosition = RangesKt.coerceAtLeast((pending < 0L ? player.getCurrentPosition() : pending) - 10000L, 0L));
         activity.showSeekIndicator("-10s", true);
      } else if (e.getX() > widthF * 2.0F / 3.0F) {
         long duration = player.getDuration();
         Long knownDuration = duration;
         if (duration <= 0L) {
            knownDuration = null;
         }

         long maxPosition = knownDuration != null ? knownDuration.longValue() : Long.MAX_VALUE;
         long pending = activity.pendingSeekPosition;
         player.seekTo(activity.pendingSeekPosition = RangesKt.coerceAtMost((pending < 0L ? player.getCurrentPosition() : pending) + 10000L, maxPosition));
         activity.showSeekIndicator("+10s", false);
      } else {
         // Toggles from the player's current isPlaying state, then refreshes the play/pause button
         // to match.
         if (player.isPlaying()) {
            player.pause();
         } else {
            player.play();
         }

         activity.updatePlayPauseButton();
      }

      // The pending target is dropped 1.5 s after the last double tap.
      activity.postCastCallback(1500L);
      activity.scheduleHideControls(1500L);
      return true;
   }
}
