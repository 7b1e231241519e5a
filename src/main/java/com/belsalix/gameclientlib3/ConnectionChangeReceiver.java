/*
 * On each connectivity-change broadcast, builds the message
 * {"opcode":"network","data":{"connected":true|false}} and hands its text to
 * AppHelper.doNativeCallback for the native layer.
 */
package com.belsalix.gameclientlib3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

// 网络连接变化时通知原生层
class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj = jsonObj.put("opcode", "network");
            JSONObject dataObj = new JSONObject();
            // No active network (null info) is reported as not connected.
            dataObj.put("connected", info != null && info.isConnected());
            jsonObj = jsonObj.put("data", dataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when building the JSON failed; the text then holds only what was put before
        // the failure, possibly just {}.
        AppHelper.doNativeCallback(jsonObj.toString());
    }
}
