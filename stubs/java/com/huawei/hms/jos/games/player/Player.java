// Stand-in for the HMS game player (Huawei Mobile Services, not rebuilt): the player of the signed-in
// account; the stand-in has no Huawei signing key, so the signatures are empty.
package com.huawei.hms.jos.games.player;

public class Player {
    private final String openId;
    private final String signTs;

    public Player(String openId, String signTs) {
        this.openId = openId;
        this.signTs = signTs;
    }

    public String getPlayerId() {
        return openId;
    }

    public String getSignTs() {
        return signTs;
    }

    public int getLevel() {
        // Always 1; HMS gives the player's level.
        return 1;
    }

    public String getPlayerSign() {
        return "";
    }

    public String getOpenId() {
        return openId;
    }

    public String getOpenIdSign() {
        return "";
    }
}
