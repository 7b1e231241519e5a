/*
 * Holds one shortcut entry parsed from the JSON file, which Shortcuts turns into a platform
 * ShortcutInfo.
 */
package com.belsalix.toolkits;

import android.graphics.drawable.Icon;

public class ShortcutItemInfo {


    public static int SHORTCUTS_TYPE_VIEW = 1;
    public static int SHORTCUTS_TYPE_WEB = 2;
    public static int SHORTCUTS_TYPE_APP = 3;



    public String title;
    public Icon icon;
    public String scheme;
    public int rank;
    public String shortLabel;
    public String longLabel;
    /**
     * Compared with the constants above; any other value gets a plain relaunch intent.
     */
    public int type;
}
