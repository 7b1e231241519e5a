/*
 * Passes a push plugin's result straight to PluginWrapper.onActionResult, which delivers it to the
 * registered callbacks.
 */
package com.belsalix.xsdk;

public class PushWrapper {
    public static void onActionResult(InterfacePush plugin, int code, String msg) {
        PluginWrapper.onActionResult(plugin, code, msg);
    }
}
