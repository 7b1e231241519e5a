/*
 * Drives the in-game web page and its payment route. In the first test the game opens a page, and
 * the page calls k7.startPayInIAP over the JS bridge, which opens SelectPaymentActivity with the
 * order as a scheme query. Each payment button reports to Lua through nativeActivityCallback and
 * through a broadcast bound to this package, and an IAP result from the game is pushed back into
 * the page as JavaScript. The second test checks how the page's WebViewClient routes wallet, chat,
 * payment-host and other links. It also covers the choice screen's close button, orders with empty
 * values and URL parameter parsing.
 */
package com.belsalix.webviewactivity;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.module.paymentcomponent.PaymentWrapper;
import com.belsalix.module.paymentcomponent.SelectPaymentActivity;
import com.belsalix.xsdk.AgentManger;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pagePaysThroughTheChoiceAndGetsTheResult() throws Exception {
        Cocos2dxLuaJavaBridge.LOG.clear();
        AppActivity game = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        AppHelper.initPlugin();
        shadowOf(Looper.getMainLooper()).idle();

        // openWebView returns true and only records the start of WebViewActivity, so the test
        // builds the page from the recorded intent.
        assertTrue(AppHelper.openWebView("https://pay.example/shop"));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, open).setup();
        BridgeWebView web = page.get().findViewById(R.id.webview);
        assertEquals("https://pay.example/shop", shadowOf(web).getLastLoadedUrl());

        // The JSON fields become the scheme's query pairs in field order, here k=v&n=2.
        web.send("k7.startPayInIAP", "{\"k\":\"v\",\"n\":\"2\"}", "");
        Intent choose = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(SelectPaymentActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("belsalix://open_iap?k=v&n=2", choose.getStringExtra("scheme"));
        ActivityController<SelectPaymentActivity> select = Robolectric.buildActivity(SelectPaymentActivity.class, choose).setup();

        select.get().findViewById(id(select.get(), "btn_wxpay")).performClick();
        // The chosen payment is appended as payment=wxpay, and the whole scheme reaches Lua.
        awaitLua("nativeActivityCallback(belsalix://open_iap?k=v&n=2&payment=wxpay)");
        select.get().findViewById(id(select.get(), "btn_alipay")).performClick();
        // A second button press on the same screen is reported as well, this time with
        // payment=alipay.
        awaitLua("nativeActivityCallback(belsalix://open_iap?k=v&n=2&payment=alipay)");
        // Only broadcasts carrying the payment action are checked for their target package.
        for (Intent sent : shadowOf(game.getApplication()).getBroadcastIntents()) {
            if ("com.belsalix.paymentactivity".equals(sent.getAction())) {
                assertEquals(game.getPackageName(), sent.getPackage()); // the choice goes to this app only
            }
        }

        // the game pays through the Huawei plugin; its result (unpaid by default: 2) reaches the page
        AgentManger.getInstance().getIAPPlugin().payForProduct(new Hashtable<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Completing that activity with RESULT_OK and an empty intent gives the plugin's default
        // result.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The choice screen finishes once the payment result arrives.
        assertTrue(select.get().isFinishing());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The result travels as a JSON string inside the JavaScript call, so its quotes appear
        // escaped.
        assertTrue(js, js.contains("k7.iapCallback") && js.contains("\\\"ret\\\":\\\"2\\\""));

        // The backToClient bridge call finishes the page.
        web.send("k7.backToClient", "", "");
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void linkRulesAndTheChoiceCloseButton() throws Exception {
        Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        Intent open = new Intent().putExtra("url", "https://flamingcold.example/shop");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        BridgeWebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();

        // Returning true means the page does not load the link itself; a wallet scheme is handed
        // to the system as ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("weixin://wap/pay?prepay=1", next.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startApp?appId=1"));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals("alipays://platformapi/startApp?appId=1", next.getDataString());
        // The BROWSABLE category and no set component leave the system to pick the handler.
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(next.getComponent());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://wpa.qq.com/msgrd?v=3"));
        // An https chat link is rewritten to a chat-app scheme whose uin is not taken from the
        // link.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(page).getNextStartedActivity().getDataString());

        // A payment-host link is loaded inside the page with a Referer header added, and the
        // client still returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wx.tenpay.com/pay?id=1"));
        assertEquals("https://wx.tenpay.com/pay?id=1", shadow.getLastLoadedUrl());
        assertEquals("https://game.site-one.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        // Any other link returns false, so the WebView loads it as usual and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertNull(shadowOf(page).getNextStartedActivity());

        web.send("k7.startPayInIAP", "{\"k\":\"v\"}", "");
        Intent choose = shadowOf(page).getNextStartedActivity();
        SelectPaymentActivity select = Robolectric.buildActivity(SelectPaymentActivity.class, choose).setup().get();
        // The close button finishes the choice screen without reporting a payment.
        select.findViewById(id(select, "close_btn")).performClick();
        assertTrue(select.isFinishing());

        // An empty value in the order still opens the choice, which passes it on.
        web.send("k7.startPayInIAP", "{\"goods\":\"gold300\",\"price\":\"30\",\"coupon\":\"\"}", "");
        select = Robolectric.buildActivity(SelectPaymentActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        select.findViewById(id(select, "btn_wxpay")).performClick();
        awaitLua("nativeActivityCallback(belsalix://open_iap?goods=gold300&price=30&coupon=&payment=wxpay)");
        // a scheme pair without "=" and a value holding "="
        Map<String, String> par = PaymentWrapper.getInstance().getUrlParams("belsalix://open_iap?gift&sign=a=b");
        // A pair without "=" maps to an empty value, and only the first "=" splits a key from its
        // value, so "sign=a=b" gives "a=b".
        assertEquals(Map.of("gift", "", "sign", "a=b"), par);

        // no wallet or chat app installed: the link does nothing
        shadowOf(page.getApplication()).checkActivities(true);
        // With activity checking on, starting an unresolved intent throws, yet the client still
        // returns true for both links.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wpa.qq.com/msgrd?v=3"));
    }

    /**
     * Views on the payment screens are looked up by resource name at runtime.
     */
    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
