/*
 * Keeps the battery percentage from the latest battery-changed broadcast; getLevel returns it, or
 * 0 before any broadcast has arrived.
 */
package com.belsalix.gameclientlib3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

// 保存最近一次的电量百分比
class BatteryReceiver extends BroadcastReceiver {
    private int level = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division truncates: raw 45 of scale 50 gives 90, and raw 7 of scale 9 gives
            // 77.
            level = raw * 100 / scale;
        }
    }

    int getLevel() {
        return level;
    }
}
