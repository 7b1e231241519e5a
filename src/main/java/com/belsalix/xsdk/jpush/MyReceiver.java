package com.belsalix.xsdk.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush broadcasts: a custom message goes to the push plugin; an opened notification is kept for
 * the PushAdapter (reported at its creation or when the game comes to the front) and brings the
 * game to the front.
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Shared within this package: set here and read later by the push adapter.
     */
    static boolean isPushOpen = false;
    static String strPushOpenMsg = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            SDKWrapper.getInstance().receivePushMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Null when the notification carried no extras.
            strPushOpenMsg = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            isPushOpen = true;
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Required when starting an activity from a receiver's context, which is not an
            // Activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
