/*
 * Passes a user plugin's result straight to PluginWrapper.onActionResult, which delivers it to the
 * registered callbacks.
 */
package com.belsalix.xsdk;

public class UserWrapper {
    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        PluginWrapper.onActionResult(plugin, code, msg);
    }
}
