/*
 * Shows a web page from the url extra in a bridge-enabled WebView and links it to native payment.
 * Page scripts call registered bridge handlers. One turns a JSON object into a query string and
 * asks PaymentWrapper to show payment selection, and another closes the activity. The result comes
 * back as a broadcast that IAPReceiver hands to IAPCallback through the static instance, which
 * forwards it to the page's k7.iapCallback handler. The WebView client also sends certain payment
 * and chat links to external apps instead of loading them.
 */
package com.belsalix.webviewactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.belsalix.module.paymentcomponent.PaymentWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity extends Activity {
    private Activity mActivity = this;
    private BridgeWebView mWebView;
    private String strUrl;
    private IAPReceiver mIAPReceiver;
    private CallBackFunction mCallbackFunction;

    /**
     * Set in each onCreate; getInstance returns the most recently created activity, or null before
     * any has been created.
     */
    private static WebViewActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // 处理应用的状态栏、导航栏，隐藏导航栏
        setNavigationBar(this, 8);

        instance = this;

        mWebView = findViewById(R.id.webview);

        // 获取需要加载的网页的url
        strUrl = getIntent().getStringExtra("url");

        // Converts the page's JSON object into key=value pairs joined by &, with each part
        // URI-encoded: {"a":"1","b":"x y"} gives a=1&b=x%20y. Parse errors are printed, and the
        // query built so far is still sent.
        mWebView.registerHandler("k7.startPayInIAP", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String query = "";
                try {
                    JSONObject record = new JSONObject(data);
                    Iterator iterator = record.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        query += Uri.encode(key) + "=" + Uri.encode(record.getString(key));
                        if (iterator.hasNext())
                            query += "&";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //发起调用充值渠道选择的scheme
                String schemeIAP = "belsalix://open_iap?" + query;
                //set main activity
                PaymentWrapper.getInstance().setMainActivity(mActivity);
                //call select payment scheme
                PaymentWrapper.getInstance().showSelectPaymentActivity(schemeIAP);
            }
        });

        // Lets the page close this activity; the data it sends is ignored.
        mWebView.registerHandler("k7.backToClient", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                finish();
           }
        });

        // Intercepts navigation. Links with the listed prefixes go to external apps and return
        // true so the WebView does not load them. If no app can handle one, the error is swallowed
        // and the link is still consumed.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果是微信的链接,打开链接，让客户端处理支付
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }

                //跳转支付宝客户端,这类链接返回值为 "alipays*:..."
                if (url.startsWith("alipays")) {
                    try {
                        // The link is parsed as an intent URI. Clearing the component and adding
                        // BROWSABLE limit it to activities that accept browser links rather than a
                        // component named in the URL.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        intent.setComponent(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                //跳转openQQ
                if (url.startsWith("https://wpa.qq.com")) {
                    // Links with this prefix always open one fixed chat URI, whatever their own
                    // content.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }

                Log.i("openView", "url");
                // These pages load inside the WebView with a Referer chosen by a substring of the
                // start URL. If neither substring matches, no header is sent.
                if (url.startsWith("https://wx.tenpay.com")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (strUrl.contains("flamingcold")) {
                        extraHeaders.put("Referer", "https://game.site-one.example");
                    }
                    else if (strUrl.contains("gamesy1")){
                        extraHeaders.put("Referer", "http://site-two.example");
                    }

                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                // 其他交给系统处理
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override // 渲染完成回调
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injects the bridge script after every page load so the page can call the
                // registered handlers.
                BridgeUtil.webViewLoadLocalJs(view, "WebViewJavascriptBridge.js");

            }

        });
        // 设置默认的表示如果没有调用方注册的handler那么使用默认handler
        mWebView.setDefaultHandler(new DefaultHandler());
        // 加载需要显示的网页
        mWebView.loadUrl(strUrl);
        // JavaScript and DOM storage are enabled for the page and its bridge script.
        WebSettings setting = mWebView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        // regester iap callback
        IntentFilter filter = new IntentFilter("com.belsalix.xsdk.iapcallback");
        mIAPReceiver = new IAPReceiver();
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mIAPReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mIAPReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears the WebView down, then unregisters the receiver that onCreate registered.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        unregisterReceiver(mIAPReceiver);
        super.onDestroy();
    }

    /* 设置导航栏的样式 */
    public static void setNavigationBar(Activity activity, int mUIFlag) {
        // Only a flag of 8 changes anything: it hides the navigation bar, and other values leave
        // the window as it is.
        View decorView = activity.getWindow().getDecorView();
        if (8 == mUIFlag) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Sends the payment result to the page as strings, so ret 0 and msg null give
     * {"ret":"0","msg":"null"}. The page's reply is shown as a long toast.
     */
    public void IAPCallback(int ret, String msg) {
        //send to web client
        try {
            String str_ret = Integer.toString(ret);
            JSONObject jObject = new JSONObject();
            jObject.put("ret", str_ret);
            jObject.put("msg", String.valueOf(msg));
            mWebView.callHandler("k7.iapCallback", jObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Toast.makeText(mActivity, data, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    // Instance
    public static WebViewActivity getInstance(){
        return instance;
    }

}
