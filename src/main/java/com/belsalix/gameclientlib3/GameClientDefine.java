package com.belsalix.gameclientlib3;

/**
 * Holds the preferences file name and the keys for the first-permission flag, the jurisdiction
 * agreement flag and its version string.
 */
public class GameClientDefine {
    public final static String SHARE_PREFERENCES_NAME = "GameClient";
    public final static String SHARE_PREFERENCES_BOOL_FIRST_PERMISS = "IsFirstPermiss";
    public final static String SHARE_PREFERENCES_BOOL_AGREE_JURISDICTION = "agree_jurisdiction";
    public final static String SHARE_PREFERENCES_STRING_JURISDICTION_VERSION = "jurisdiction_ver";
}
