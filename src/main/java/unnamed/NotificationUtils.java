/*
 * Static pass-throughs asking a NotificationManager whether notifications are enabled and which
 * importance level it reports.
 */
package unnamed;

import android.app.NotificationManager;

public abstract class NotificationUtils {

    public static boolean areNotificationsEnabled(NotificationManager manager) {
        return manager.areNotificationsEnabled();
    }

    public static int getImportance(NotificationManager manager) {
        return manager.getImportance();
    }
}
