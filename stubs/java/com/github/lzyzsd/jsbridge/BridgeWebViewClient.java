// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): the web view
// client that callers extend. Messages travel through BridgeWebView's JavaScript interface, not
// through URLs, so this client adds nothing to WebViewClient; the page script is loaded by the
// caller with BridgeUtil.webViewLoadLocalJs.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    /**
     * The stub ignores webView; the library's client injects the bridge script when a page
     * finishes loading.
     */
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
