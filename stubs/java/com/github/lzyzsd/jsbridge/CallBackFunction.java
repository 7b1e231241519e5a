// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): the answer
// to one bridge message (native -> page reply, or the page's reply to callHandler).
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
