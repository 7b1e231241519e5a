package com.belsalix.gameclientlib3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class MarketUtils {
    private static final MarketUtils tools = new MarketUtils();

    static MarketUtils getTools() {
        return tools;
    }

    // 任意应用市场打开应用详情页
    void startMarket(Context context, String pkg, String channel) {
        context.startActivity(marketIntent(pkg));
    }

    // 在品牌应用市场打开详情页, 未安装时交给任意应用市场
    void startMarketWithChannel(Context context, String pkg, String mkchannel) {
        Intent intent = marketIntent(pkg);
        // mkchannel must not be null, because switching on a null String throws
        // NullPointerException; an unknown name leaves the package unset, so the system picks any
        // market.
        switch (mkchannel) {
            case "HUAWEI":
                intent.setPackage("com.huawei.appmarket");
                break;
            case "XIAOMI":
                intent.setPackage("com.xiaomi.market");
                break;
            case "OPPO":
                intent.setPackage("com.heytap.market");
                break;
            case "VIVO":
                intent.setPackage("com.bbk.appstore");
                break;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(marketIntent(pkg));
        }
    }

    private Intent marketIntent(String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
