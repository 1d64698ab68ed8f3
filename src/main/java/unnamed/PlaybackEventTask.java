package unnamed;

import androidx.media3.common.util.Util;

/** Reports a track event (1031 or 1032) with its configuration to the analytics dispatcher. */
public final class PlaybackEventTask implements Runnable {

  public final EventHost host;

  public final TrackConfiguration listener;

  public final int outputType;

  public PlaybackEventTask(EventHost host, TrackConfiguration listener, int type) {
    this.outputType = type;
    this.host = host;
    this.listener = listener;
  }

  @Override
  public final void run() {
    TrackConfiguration listener = this.listener;
    EventHost host = this.host;
    int outputType = this.outputType;
    switch (outputType) {
      case 0:
        {
          int sdkInt = Util.SDK_INT;
          AnalyticsDispatcher analytics = host.owner.player.analytics;
          EventTimeStamp eventTime = analytics.readingEventTime();
          analytics.sendEvent(eventTime, 1031, new EventInvocation(eventTime, listener, 23));
          return;
        }
      default:
        {
          int sdkInt = Util.SDK_INT;
          AnalyticsDispatcher analytics = host.owner.player.analytics;
          EventTimeStamp eventTime = analytics.readingEventTime();
          analytics.sendEvent(eventTime, 1032, new EventInvocation(eventTime, listener, 27));
          return;
        }
    }
  }
}
