/*
 * Collects notification settings in public fields and a base Notification. build passes this
 * builder to a NotificationCompatBuilder and lets the attached style apply itself there. It then
 * builds the platform notification and has the style add its extras to the result. setStyle links
 * the style and this builder to each other, and limitText caps text at 5120 characters.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class NotificationBuilder {
  public final ArrayList actions = new ArrayList();
  public final boolean groupable;
  public boolean localOnly;
  public NotificationStyle style;
  public boolean showWhen = true;
  public final ArrayList people = new ArrayList();
  public final Context context;
  public final ArrayList extenders;
  public final Notification notification;
  public String channelId;
  public final ArrayList extensions;
  public Bundle extras;
  public int number;
  public CharSequence contentTitle;
  public CharSequence contentText;
  public PendingIntent contentIntent;
  public int priority;
  public IconCompat largeIcon;

  /**
   * The base notification is stamped with the current time and audio stream type -1, and priority
   * and number start at 0.
   */
  public NotificationBuilder(Context context, String channelId) {
    this.extenders = new ArrayList();
    this.localOnly = false;
    this.priority = 0;
    this.notification = new Notification();
    this.context = context;
    this.channelId = channelId;
    this.notification.when = System.currentTimeMillis();
    this.notification.audioStreamType = -1;
    this.number = 0;
    this.extensions = new ArrayList();
    this.groupable = true;
  }

  /**
   * Null passes through, and longer text keeps only its first 5120 chars; for example, a 6000-char
   * text keeps indices 0 to 5119.
   */
  public static CharSequence limitText(CharSequence charSequence) {
    if (charSequence == null) {
      return charSequence;
    }
    return charSequence.length() > 5120 ? charSequence.subSequence(0, 5120) : charSequence;
  }

  public final Notification build() {
    NotificationCompatBuilder errorHolder = new NotificationCompatBuilder(this);
    NotificationStyle style = ((NotificationBuilder) errorHolder.owner).style;
    if (style != null) {
      style.apply(errorHolder);
    }
    Notification.Builder builder = (Notification.Builder) errorHolder.platformBuilder;
    Notification notification;
    if (Build.VERSION.SDK_INT >= 26) {
      notification = builder.build();
    } else {
      notification = builder.build();
    }
    // Style extras go into the built notification's bundle after building and are skipped when
    // that bundle is null.
    if (style != null) {
      Bundle extras = notification.extras;
      if (extras != null) {
        style.addExtras(extras);
      }
    }
    return notification;
  }

  /**
   * Bits are ORed in, so existing flags stay set and adding the same flag twice changes nothing.
   */
  public final void addFlag(int flagToAdd) {
    Notification notification = this.notification;
    notification.flags |= flagToAdd;
  }

  /**
   * The field is assigned before the recursive call, so the second call sees the same style and
   * stops; recursion is therefore at most one level deep. Passing the style already set does
   * nothing, even if it points at another builder. A null argument throws NullPointerException
   * unless the current style is also null.
   */
  public final void setStyle(NotificationStyle playerCapabilities) {
    if (this.style != playerCapabilities) {
      this.style = playerCapabilities;
      NotificationBuilder notificationBuilder = (NotificationBuilder) playerCapabilities.builder;
      if (notificationBuilder != this) {
        playerCapabilities.builder = this;
        setStyle(playerCapabilities);
      }
    }
  }
}
