// Stand-in for the HMS game players client (Huawei Mobile Services, not rebuilt): the player is the
// account signed in through the account stand-in (SharedPreferences "hms_account"); with none the call
// fails (7013, not signed in). Saved player info and submitted events are written to the log, tag "HMS".
package com.huawei.hms.jos.games;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.api.client.Status;

public class PlayersClient {
    private final Activity activity;

    PlayersClient(Activity activity) {
        this.activity = activity;
    }

    private String openId() {
        return activity.getSharedPreferences("hms_account", Context.MODE_PRIVATE).getString("openId", null);
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        String openId = openId();
        if (openId == null) {
            return Task.forException(new ApiException(new Status(7013)));
        }
        return Task.forResult(new Player(openId, String.valueOf(System.currentTimeMillis() / 1000)));
    }

    public Task<Void> savePlayerInfo(AppPlayerInfo info) {
        Log.i("HMS", "savePlayerInfo playerId=" + info.playerId + " area=" + info.area + " rank=" + info.rank
                + " role=" + info.role + " sociaty=" + info.sociaty);
        return Task.forResult(null);
    }

    public void submitPlayerEvent(String playerId, String eventId, String eventType) {
        Log.i("HMS", "submitPlayerEvent " + eventType + " playerId=" + playerId + " eventId=" + eventId);
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        String openId = openId();
        if (openId == null) {
            return Task.forException(new ApiException(new Status(7013)));
        }
        return Task.forResult(new PlayerExtraInfo(openId));
    }
}
