// Replacement for the ThinkingData analytics SDK (cn.thinkingdata.android, not served by any
// registry): the settings of one instance (app id, server URL the events are POSTed to, mode).
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    /** DEBUG also writes each event to the log. */
    public enum ModeEnum { NORMAL, DEBUG }

    final Context mContext;
    final String mAppId;
    final String mServerUrl;
    ModeEnum mMode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        mContext = context.getApplicationContext();
        mAppId = appId;
        mServerUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public void setMode(ModeEnum mode) {
        mMode = mode;
    }
}
