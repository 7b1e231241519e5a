package com.belsalix.xsdk;

/**
 * Receives the results that plugins report: the reporting plugin, its result code and a message.
 */
public interface ActionCallback {
    /**
     * Runs synchronously on whichever thread calls PluginWrapper.onActionResult.
     */
    void onActionResult(Object plugin, int code, String msg);
}
