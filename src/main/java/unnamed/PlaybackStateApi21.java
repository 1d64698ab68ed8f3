/*
 * Static pass-throughs to the framework PlaybackState and PlaybackState.CustomAction classes added
 * in API 21, so callers build and read session playback states through one place. A caller creates
 * a builder, fills it with setters and custom actions, then builds it. The getters read the same
 * fields back from a built state or action.
 */
package unnamed;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public abstract class PlaybackStateApi21 {

   public static void addCustomAction(PlaybackState.Builder builder, PlaybackState.CustomAction action) {
      builder.addCustomAction(action);
   }

   public static PlaybackState.CustomAction buildCustomAction(PlaybackState.CustomAction.Builder builder) {
      return builder.build();
   }

   public static PlaybackState buildPlaybackState(PlaybackState.Builder builder) {
      return builder.build();
   }

   public static PlaybackState.Builder newPlaybackStateBuilder() {
      return new PlaybackState.Builder();
   }

   /**
    * The action string identifies the custom action, name is its user-visible label, and icon is a
    * drawable resource id.
    */
   public static PlaybackState.CustomAction.Builder newCustomActionBuilder(String action, CharSequence name, int icon) {
      return new PlaybackState.CustomAction.Builder(action, name, icon);
   }

   public static String getCustomActionAction(PlaybackState.CustomAction action) {
      return action.getAction();
   }

   /**
    * The result is a bitmask of the PlaybackState.ACTION_* flags the session supports.
    */
   public static long getActions(PlaybackState state) {
      return state.getActions();
   }

   public static long getActiveQueueItemId(PlaybackState state) {
      return state.getActiveQueueItemId();
   }

   public static long getBufferedPosition(PlaybackState state) {
      return state.getBufferedPosition();
   }

   public static List<PlaybackState.CustomAction> getCustomActions(PlaybackState state) {
      return state.getCustomActions();
   }

   public static CharSequence getErrorMessage(PlaybackState state) {
      return state.getErrorMessage();
   }

   public static Bundle getCustomActionExtras(PlaybackState.CustomAction action) {
      return action.getExtras();
   }

   public static int getCustomActionIcon(PlaybackState.CustomAction action) {
      return action.getIcon();
   }

   /**
    * Elapsed-realtime time at which getPosition was recorded; together with the playback speed, it
    * lets a reader estimate the current position.
    */
   public static long getLastPositionUpdateTime(PlaybackState state) {
      return state.getLastPositionUpdateTime();
   }

   public static CharSequence getCustomActionName(PlaybackState.CustomAction action) {
      return action.getName();
   }

   public static float getPlaybackSpeed(PlaybackState state) {
      return state.getPlaybackSpeed();
   }

   public static long getPosition(PlaybackState state) {
      return state.getPosition();
   }

   public static int getState(PlaybackState state) {
      return state.getState();
   }

   public static void setActions(PlaybackState.Builder builder, long actions) {
      builder.setActions(actions);
   }

   public static void setActiveQueueItemId(PlaybackState.Builder builder, long id) {
      builder.setActiveQueueItemId(id);
   }

   public static void setBufferedPosition(PlaybackState.Builder builder, long position) {
      builder.setBufferedPosition(position);
   }

   public static void setErrorMessage(PlaybackState.Builder builder, CharSequence message) {
      builder.setErrorMessage(message);
   }

   public static void setCustomActionExtras(PlaybackState.CustomAction.Builder builder, Bundle extras) {
      builder.setExtras(extras);
   }

   /**
    * Position is recorded as of updateTime; a speed of 1.0 is normal playback and negative values
    * rewind.
    */
   public static void setState(PlaybackState.Builder builder, int state, long position, float speed, long updateTime) {
      builder.setState(state, position, speed, updateTime);
   }
}
