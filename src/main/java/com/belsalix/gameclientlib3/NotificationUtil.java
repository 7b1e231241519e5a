/*
 * Checks whether the app may post notifications and, if it may not, shows a custom dialog whose
 * open button takes the user to the system notification settings for this app.
 * OpenNotificationSetting is the entry point: it asks isNotificationEnabled, then either shows the
 * dialog through showSettingDialog or runs the caller's next step. The dialog is built on the UI
 * thread of the Activity passed as context, and gotoSet builds the settings Intent.
 */
package com.belsalix.gameclientlib3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.belsalix.GameClientLib3.R;

public class NotificationUtil {

    /**
     * Lets the caller continue once notifications are already enabled.
     */
    public interface OnNextLitener {
        void onNext();
    }

    private NotificationUtil.OnNextLitener mOnNextLitener;

    //通知未开启时弹出设置提示，已开启则继续下一步
    public static void OpenNotificationSetting(Context context,NotificationUtil.OnNextLitener mOnNextLitener) {
        // When notifications are off, only the dialog is shown and onNext is not called, even if
        // the user enables them from settings. A null listener is allowed.
        if (!isNotificationEnabled(context)) {
            showSettingDialog(context);
        } else {
            if (mOnNextLitener!=null){
                mOnNextLitener.onNext();
            }
        }
    }

    //判断是否开启通知
    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // NotificationManagerCompat reports whether the user has blocked all notifications for
        // this app.
        return notificationManagerCompat.areNotificationsEnabled();
    }

    //跳转到应用开启通知页面
    private static void gotoSet(Context context) {
        Intent intent = new Intent();
        // Both branches use ACTION_APP_NOTIFICATION_SETTINGS. From Android 8.0 the package goes in
        // EXTRA_APP_PACKAGE; earlier versions get app_package and app_uid extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else  {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setOnNextLitener(NotificationUtil.OnNextLitener mOnNextLitener) {
        this.mOnNextLitener = mOnNextLitener;
    }

    public static void showSettingDialog(Context mContext) {
        // The dialog is skipped for one channel value from AppHelper. context must be an Activity
        // because of the cast below.
        if(!AppHelper.getAppChannel().equals("baidu")) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // show runs before setContentView so the window exists when the custom layout
                    // is set. The findViewById calls only find the buttons after that layout is in
                    // place.
                    final AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.GameClientTransparentDialog).create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.notification_tip);
                    ImageView imgBoard = dialog.findViewById(R.id.nt_imageView);
                    ImageButton goSetBtn = dialog.findViewById(R.id.nt_goButton);
                    ImageButton closeBtn = dialog.findViewById(R.id.nt_closeButton);
                    goSetBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notification_open));
                    goSetBtn.setTag(1);

                    closeBtn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notification_close));
                    closeBtn.setTag(2);

                    imgBoard.setImageDrawable(mContext.getResources().getDrawable(R.drawable.notification_bg));
                    goSetBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the settings screen first, then closes the dialog.
                            gotoSet(mContext);
                            dialog.dismiss();
                        }

                    });
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

}
