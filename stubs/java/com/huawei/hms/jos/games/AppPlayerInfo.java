// Stand-in for the HMS game player info that a game saves (Huawei Mobile Services, not rebuilt).
package com.huawei.hms.jos.games;

public class AppPlayerInfo {
    public String area;
    public String rank;
    public String role;
    public String sociaty;
    public String playerId;
}
