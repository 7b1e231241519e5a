// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): loads a
// script into the page. The bridge's own page script (the library's WebViewJavascriptBridge.js)
// is carried here in code; any other name is read from the app's assets.
package com.github.lzyzsd.jsbridge;

import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {
    static final String BRIDGE_JS_FILE = "WebViewJavascriptBridge.js";

    // window.WebViewJavascriptBridge for the page: callHandler/registerHandler, backed by the
    // BridgeWebView.JS_INTERFACE object; native calls in through the _handle... functions.
    static final String BRIDGE_JS = "(function() {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var handlers = {}, callbacks = {}, seq = 0;"
            + "function str(v) { return (typeof v == 'string' || v == null) ? v : JSON.stringify(v); }"
            + "window.WebViewJavascriptBridge = {"
            + " registerHandler: function(name, fn) { handlers[name] = fn; },"
            + " callHandler: function(name, data, cb) {"
            + "  var id = '';"
            + "  if (cb) { id = 'js_' + (++seq); callbacks[id] = cb; }"
            + "  " + BridgeWebView.JS_INTERFACE + ".send(name, str(data), id);"
            + " },"
            + " _handleMessageFromNative: function(name, data, id) {"
            + "  var fn = handlers[name];"
            + "  if (fn) fn(data, function(r) { if (id) " + BridgeWebView.JS_INTERFACE + ".respond(id, str(r)); });"
            + " },"
            + " _handleResponseFromNative: function(id, data) {"
            + "  var cb = callbacks[id]; delete callbacks[id]; if (cb) cb(data);"
            + " }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    public static void webViewLoadLocalJs(WebView view, String path) {
        String js = BRIDGE_JS_FILE.equals(path) ? BRIDGE_JS : readAsset(view, path);
        if (js != null) {
            view.loadUrl("javascript:" + js);
        }
    }

    private static String readAsset(WebView view, String path) {
        try (InputStream in = view.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("BridgeUtil", "cannot read " + path, e);
            return null;
        }
    }
}
