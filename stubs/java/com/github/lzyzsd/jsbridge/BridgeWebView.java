// Replacement for JsBridge (com.github.lzyzsd.jsbridge, not served by any registry): a WebView
// with named native handlers. The page (through the script of BridgeUtil) calls send(handlerName,
// data, callbackId) on the JavaScript interface JS_INTERFACE; the message goes, on the main
// thread, to the handler of that name (else the default handler) with a CallBackFunction whose
// answer is evaluated in the page. callHandler sends a message to the page's handler; the page's
// answer comes back through respond(callbackId, data).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BridgeWebView extends WebView {
    public static final String JS_INTERFACE = "JsBridgeNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Null until setDefaultHandler is called in this stub, so a message for an unregistered name
     * gets no answer; the library's view starts with a DefaultHandler.
     */
    private BridgeHandler defaultHandler;
    private int callbackSeq;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, JS_INTERFACE);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "native_" + (++callbackSeq);
            callbacks.put(id, callBack);
        }
        runJs("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")");
    }

    /** Called by the page: a message for the native handler handlerName. */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler != null) {
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            if (callbackId != null && !callbackId.isEmpty()) {
                                runJs("WebViewJavascriptBridge._handleResponseFromNative("
                                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")");
                            }
                        }
                    });
                }
            }
        });
    }

    /** Called by the page: its answer to a message sent by callHandler. */
    @JavascriptInterface
    public void respond(final String callbackId, final String data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }

    private void runJs(final String js) {
        onMain(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
