/*
 * Receives status events from Shortcuts as one of the integer codes below plus a message.
 */
package com.belsalix.toolkits;

public interface ActionCallback {

    static final int ACTION_CALLBACK_SHORTCUTS_INIT_SUCCEED = 10001;
    static final int ACTION_CALLBACK_SHORTCUTS_INIT_FAILED = 10002;
    static final int ACTION_CALLBACK_SHORTCUTS_SYSTEM_LOW_OVER = 10003;
    static final int ACTION_CALLBACK_SHORTCUTS_INFO_FILE_READ_WRONG = 10004;
    static final int ACTION_CALLBACK_SHORTCUTS_INFO_FILE_EMPTY = 10005;
    static final int ACTION_CALLBACK_SHORTCUTS_HAS_NEW_SCHEME = 10006;
    static final int ACTION_CALLBACK_SHORTCUTS_ADD_SUCCEED = 10007;
    static final int ACTION_CALLBACK_SHORTCUTS_ADD_FAILED = 10008;

    /**
     * _value holds the message text looked up from string resources for the reported code.
     */
    void onActionResult(int _actionType, String _value);


}
