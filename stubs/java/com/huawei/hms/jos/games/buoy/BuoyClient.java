// Stand-in for the HMS game float window client (Huawei Mobile Services, not rebuilt): the float window
// is HMS's own overlay, which the stand-in does not draw.
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {
    public void showFloatWindow() {
    }

    public void hideFloatWindow() {
    }
}
