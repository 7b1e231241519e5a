// Stand-in for the HMS game player's anti-addiction info (Huawei Mobile Services, not rebuilt): the
// player is not real-name verified, unless a test's own call setVerified(isRealName, isAdult) says
// otherwise; setVerified(false, false) puts the default back.
package com.huawei.hms.jos.games.player;

public class PlayerExtraInfo {
    private static boolean sIsRealName;
    private static boolean sIsAdult;
    private final String playerId;

    public PlayerExtraInfo(String playerId) {
        this.playerId = playerId;
    }

    /** For tests: whether the player is real-name verified and an adult. */
    public static void setVerified(boolean isRealName, boolean isAdult) {
        sIsRealName = isRealName;
        sIsAdult = isAdult;
    }

    public boolean getIsRealName() {
        return sIsRealName;
    }

    public boolean getIsAdult() {
        return sIsAdult;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getPlayerDuration() {
        // Always 0; HMS reports the player's cumulative play time.
        return 0;
    }
}
