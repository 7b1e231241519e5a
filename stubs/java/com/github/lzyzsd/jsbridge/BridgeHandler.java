// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): a native
// handler that a page message is dispatched to by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
