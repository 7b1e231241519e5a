// Stand-in for the JiGuang core collection switch (JPush/JCore, not rebuilt): the stand-in push service
// never wakes other apps, so the switch changes nothing.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
