// Stand-in for the JPush client API (JPush, not rebuilt): init registers the device once, the
// registration id is kept in SharedPreferences "jpush"; local notifications are kept in the stand-in's
// own list, which remove and clear act on and getLocalNotifications() shows to a test. Messages and
// opened notifications reach the app as broadcasts with the ACTION_ and EXTRA_ names below.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final List<JPushLocalNotification> sLocalNotifications = new ArrayList<>();

    /**
     * Ignored in this stub; JPush itself switches its debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (getRegistrationID(context).isEmpty()) {
            context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                    .putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("registration_id", "");
    }

    /**
     * Only logs in this stub; JPush itself reports the opening to its server.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        Log.i("JPush", "notification opened msgId=" + msgId + " sdk=" + whichPushSDK);
    }

    public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
        removeLocalNotification(context, notification.getNotificationId());
        sLocalNotifications.add(notification);
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        sLocalNotifications.removeIf(n -> n.getNotificationId() == notificationId);
    }

    public static synchronized void clearLocalNotifications(Context context) {
        sLocalNotifications.clear();
    }

    /** For tests: the local notifications the stand-in keeps. */
    public static synchronized List<JPushLocalNotification> getLocalNotifications() {
        return new ArrayList<>(sLocalNotifications);
    }
}
