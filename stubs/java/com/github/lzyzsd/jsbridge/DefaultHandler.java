// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): takes the
// page messages that name no registered handler and answers them with empty data, so the page's
// callback is not left waiting.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // This stub answers empty data and needs a non-null function; the library's handler
        // answers a fixed text and skips a null function.
        function.onCallBack("");
    }
}
