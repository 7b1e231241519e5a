/*
 * Covers the component module for login, real-name checks, user centre, payment, web pages and
 * support. start() plays a later launch with consent already stored, so compliance reports true
 * without its view, then registers Lua function 5 for auth and 9 for pay, and js stands for the
 * component view's JavaScript side. Each test calls a KmsHelper entry as the game would, waits for
 * the matching event sent to JavaScript, answers through js and reads back the JSON the game got
 * with lua(). awaitViews follows whether the component's React view is on screen.
 */
package com.rentatro.kms.component;

import static com.belsalix.app.shengji.GameRun.awaitEvent;
import static com.belsalix.app.shengji.GameRun.awaitLua;
import static com.facebook.react.modules.core.DeviceEventManagerModule.EVENTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.*;
import com.belsalix.xsdk.huawei.SDKWrapper;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.*;
import com.facebook.react.common.LifecycleState;
import com.huawei.hms.iap.IapClient;
import com.rentatro.kms.component.module.ComponentReactModule;
import com.rentatro.kms.component.web.*;
import com.rentatro.kms.core.CoreWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComponentServiceTest {
    /**
     * Set by start(), which every test that uses it calls first.
     */
    private AppActivity activity;
    /**
     * The native module of the component React context current after start(), used to play the
     * JavaScript replies.
     */
    private ComponentReactModule js;

    /** A later start (consent given before): plugins, KMS modules and listeners as Lua sets them up. */
    private void start() throws Exception {
        Cocos2dxLuaJavaBridge.LOG.clear();
        EVENTS.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // commit writes synchronously, so the stored consent is there before initCompliance reads
        // it.
        activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE).edit().putBoolean("ComplianceSuccessed", true).commit();
        AppHelper.initPlugin();
        KmsHelper.initCompliance();
        awaitLua("nativeComplianceResultCallback(true)");
        KmsHelper.setKmsAuthListener(5);
        KmsHelper.setKmsIapListener(9);
        js = ComponentService.getInstance().getCurrentReactContext().getNativeModule(ComponentReactModule.class);
    }

    /** A map from JavaScript: key, value, ... (numbers cross as Double). */
    private static WritableMap map(Object... kv) {
        WritableMap map = Arguments.createMap();
        // kv alternates key and value, so it needs an even length; Numbers become doubles,
        // Booleans booleans and anything else must be a String.
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            if (kv[i + 1] instanceof Number) map.putDouble(key, ((Number) kv[i + 1]).doubleValue());
            else if (kv[i + 1] instanceof Boolean) map.putBoolean(key, (Boolean) kv[i + 1]);
            else map.putString(key, (String) kv[i + 1]);
        }
        return map;
    }


    /** The JSON the game got through Lua function 5 (auth) or 9 (pay), from the log line holding part. */
    private static String lua(int function, String part) throws Exception {
        String line = awaitLua("callLuaFunctionWithString(" + function + ", " + part);
        // For "callLuaFunctionWithString(5, {...})" this keeps what lies after the first ", "
        // without the final ")", the JSON argument.
        return line.substring(line.indexOf(", ") + 2, line.length() - 1);
    }

    /** Waits until the activity shows count React views (the component view). */
    private void awaitViews(int count) throws InterruptedException {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Starting at -1 makes the loop run at least once even for count 0, with no sleep on the
        // first pass and 50 ms after, for up to 100 passes.
        int n = -1;
        for (int i = 0; i < 100 && n != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(n < 0 ? 0 : 50);
            n = 0;
            for (int c = 0; c < content.getChildCount(); c++) {
                n += content.getChildAt(c) instanceof ReactRootView ? 1 : 0;
            }
        }
        assertEquals(count, n);
    }

    /**
     * A minimal login reply shared by the tests; expire stays a string.
     */
    private static final Object[] USER = {"user_id", "42", "oauth_token", "tok", "oauth_token_expire", "7200"};

    @Test
    public void loginOnReleaseShowsTheViewAndAsksForRealName() throws Exception {
        start();
        KmsHelper.login(true);
        // A release login with auto login on opens the component view.
        assertEquals(true, awaitEvent("AUTH_NATIVE_AUTO_LOGIN").get("AutoLogin"));
        awaitViews(1);
        js.onLoginSuccess(map("user_id", "42", "oauth_token", "tok", "oauth_token_expire", "7200", "login_type", 2,
                "user_account", "acc", "mobile_num", "139", "nick_name", "nick"));
        // The string user_id "42" reaches the game as the number 42 and the double login_type as
        // the integer 2, while oauth_token_expire stays a string.
        assertEquals("{\"opcode\":\"loginSuccess\",\"data\":{\"user_id\":42,\"oauth_token\":\"tok\",\"oauth_token_expire\":\"7200\","
                + "\"login_type\":2,\"user_account\":\"acc\",\"mobile_num\":\"139\",\"nick_name\":\"nick\"}}", lua(5, "{\"opcode\":\"loginSuccess\""));
        // After this login a real-name check event goes to JavaScript and no realname opcode
        // reaches the game.
        awaitEvent("AUTH_NATIVE_SAFETY_CHECK_REAL_NAME");
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("realname"));
    }

    @Test
    public void tokenRefreshSkipsRealNameAndChannelBuildPassesIt() throws Exception {
        start();
        KmsHelper.login(true);
        awaitViews(1);
        KmsHelper.refreshOAuthToken("42");
        // A token refresh sends the user id; its success closes the view with no real-name check.
        assertEquals("42", awaitEvent("AUTH_NATIVE_REFRESH_TOKEN").get("UserId"));
        js.onLoginSuccess(map(USER));
        lua(5, "{\"opcode\":\"loginSuccess\"");
        assertFalse(EVENTS.toString().contains("AUTH_NATIVE_SAFETY_CHECK_REAL_NAME"));
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("realname"));
        awaitViews(0);

        // Setting APP_CHANNEL in the package metadata makes the next login open no view and send a
        // successful realname result straight to the game.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("APP_CHANNEL", "huawei");
        Cocos2dxLuaJavaBridge.LOG.clear();
        EVENTS.clear();
        KmsHelper.login(false);
        assertEquals(false, awaitEvent("AUTH_NATIVE_AUTO_LOGIN").get("AutoLogin"));
        awaitViews(0);
        js.onLoginSuccess(map(USER));
        lua(5, "{\"opcode\":\"loginSuccess\"");
        assertEquals("{\"opcode\":\"realname\",\"data\":{\"isSuccess\":true,\"is_had_auth\":true}}", lua(5, "{\"opcode\":\"realname\""));
        assertFalse(EVENTS.toString().contains("AUTH_NATIVE_SAFETY_CHECK_REAL_NAME"));
    }

    @Test
    public void realNameViewAndLoginFailureReachTheGame() throws Exception {
        start();
        KmsHelper.login(true);
        awaitViews(1);
        // Closes the login view first, so the count below reflects only the real-name view.
        KmsHelper.tryCloseLoginView();
        awaitViews(0);
        KmsHelper.tryOpenRealNameView();
        awaitEvent("AUTH_NATIVE_OPEN_REAL_NAME_VIEW");
        awaitViews(1);
        // On success msg is dropped and the other fields kept; on failure only msg reaches the
        // game and age is dropped.
        js.onCheckRealNameSuccess(true, map("age", 20, "is_can_play", true, "is_had_auth", true, "msg", "only on failure"));
        awaitViews(0);
        assertEquals("{\"opcode\":\"realname\",\"data\":{\"isSuccess\":true,\"age\":20,\"is_can_play\":true,\"is_had_auth\":true}}",
                lua(5, "{\"opcode\":\"realname\",\"data\":{\"isSuccess\":true"));
        js.onCheckRealNameSuccess(false, map("msg", "未成年", "age", 12));
        assertEquals("{\"opcode\":\"realname\",\"data\":{\"isSuccess\":false,\"msg\":\"未成年\"}}",
                lua(5, "{\"opcode\":\"realname\",\"data\":{\"isSuccess\":false"));
        Thread.sleep(200); // its view close is posted from a thread of its own: let it land first
        shadowOf(Looper.getMainLooper()).idle();

        KmsHelper.login(true);
        awaitViews(1);
        // A failed login passes its code and msg to the game and closes the view.
        js.onLoginFailed(3, "cancel");
        assertEquals("{\"opcode\":\"loginFailed\",\"data\":{\"code\":3,\"msg\":\"cancel\"}}", lua(5, "{\"opcode\":\"loginFailed\""));
        awaitViews(0);
    }

    @Test
    public void userCentreLogoutAndAccountDeletionReachTheGame() throws Exception {
        start();
        // The user-info event carries the fields of the first JSON argument.
        KmsHelper.openUserCenter("{\"user_id\":\"9001\",\"nickname\":\"Lin\"}", "{}");
        Map<String, Object> info = awaitEvent("USER_NATIVE_INIT_USER_INFO");
        assertEquals("9001", info.get("user_id"));
        assertEquals("Lin", info.get("nickname"));
        awaitEvent("USER_NATIVE_OPEN_USER_CENTER_VIEW");
        awaitViews(1);
        js.LogoutCallback();
        // Logout from the user centre reports isSwitch true; account deletion below reports false.
        assertEquals("{\"opcode\":\"loginOut\",\"data\":{\"isSwitch\":true}}", lua(5, "{\"opcode\":\"loginOut\""));
        Cocos2dxLuaJavaBridge.LOG.clear();
        js.DeletionCallback("{\"user_id\":42}");
        assertEquals("{\"opcode\":\"loginOut\",\"data\":{\"isSwitch\":false}}", lua(5, "{\"opcode\":\"loginOut\""));
        js.tryCloseUserView();
        awaitViews(0);
    }

    @Test
    public void rechargeEmitsTypedValuesAndTheResultsReachTheGame() throws Exception {
        start();
        // With isNeedPayView false the pay event is sent but no view opens.
        KmsHelper.recharge("{\"productId\":\"p1\",\"isNeedPayView\":false}");
        awaitEvent("IAP_NATIVE_PAY_IN_KMS");
        awaitViews(0);
        EVENTS.clear();
        KmsHelper.recharge("{\"productId\":\"p1\",\"price\":6,\"rate\":0.5,\"newbie\":true,\"extra\":[1]}");
        Map<String, Object> pay = awaitEvent("IAP_NATIVE_PAY_IN_KMS");
        assertEquals("p1", pay.get("productId"));
        // Values keep their JSON types: 6 becomes the Double 6.0, true a Boolean, and the array
        // extra a key with a null value.
        assertEquals(6.0, pay.get("price"));
        assertEquals(0.5, pay.get("rate"));
        assertEquals(true, pay.get("newbie"));
        assertTrue(pay.containsKey("extra") && pay.get("extra") == null);
        awaitViews(1);

        js.onKMSPaySuccess();
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("WithString(9")); // on the GL thread only
        // The part "{" matches any JSON argument to function 9, so this takes the first pay
        // result.
        JSONObject paid = new JSONObject(lua(9, "{"));
        assertEquals(0, paid.getInt("code"));
        assertEquals("", paid.getString("msg"));
        Cocos2dxLuaJavaBridge.LOG.clear();
        // A failure maps Ret to code and Message to msg.
        js.onKMSPayFailed(map("Ret", 3, "Message", "bad card"));
        JSONObject refused = new JSONObject(lua(9, "{"));
        assertEquals(3, refused.getInt("code"));
        assertEquals("bad card", refused.getString("msg"));
    }

    @Test
    public void payViewMovesToAnotherActivityAndTheOldInstanceEnds() throws Exception {
        start();
        KmsHelper.recharge("{\"productId\":\"p1\"}");
        awaitViews(1);
        CoreWrapper.onResume();
        ReactContext old = ComponentService.getInstance().getCurrentReactContext();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Paying from another activity puts the React view last in its content, takes it from the
        // game activity and resets the old context to BEFORE_CREATE.
        ComponentService.getInstance().doPay(other, null, new HashMap<>(Map.of("productId", "p2")));
        ViewGroup content = other.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ReactRootView);
        awaitViews(0);
        assertEquals(LifecycleState.BEFORE_CREATE, old.getLifecycleState());
    }

    @Test
    public void backgroundColourKeepsALowAlpha() {
        // 0x08112233 is ARGB with alpha 0x08; the getter gives RGBA hex, "#11223308", with that
        // alpha kept.
        ComponentService.getInstance().setBackgroundColor(0x08112233);
        assertEquals("#11223308", ComponentService.getInstance().getBackgroundColor());
    }

    @Test
    public void payInSdkOrdersAndReplacement() throws Exception {
        start();
        // The unknown payment type starts nothing, so the next started activity is the one for
        // HuaWei.
        js.payInSDK("nobody", map("productId", "p1", "orderNo", "o1"));
        js.payInSDK("HuaWei", map("productId", "p1", "orderNo", "o1", "payUrl", ""));
        shadowOf(Looper.getMainLooper()).idle();
        Intent payScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.hms.iap.PAY", payScreen.getAction());
        assertEquals("p1", payScreen.getStringExtra("productId"));
        assertEquals("o1", payScreen.getStringExtra("developerPayload"));
        assertEquals("HuaWei", js.getPaymentInfo().getString(0));
        // The order stays at status "-1" while its pay screen has had no result.
        assertEquals("-1", js.getOrderstatus("o1"));

        MockWebServer payCallback = new MockWebServer();
        // One queued answer serves the single callback request replaceOrder makes.
        payCallback.enqueue(new MockResponse().setBody("{\"IsSuccess\":true}"));
        payCallback.start();
        IapClient.setPurchase("{\"orderId\":\"ord-1\",\"productId\":\"p1\",\"purchaseToken\":\"pt\",\"developerPayload\":\"o1\"}", "sig");
        try {
            SDKWrapper.getInstance().setIAPCallBackUrl(payCallback.url("/pay").toString());
            // Resends the owned purchase whose developerPayload is o1, so tradeNo is o1 and
            // outTradeNo is the purchase's orderId.
            js.replaceOrder("o1");
            String form = payCallback.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
            assertTrue(form, form.contains("purchaseToken=pt") && form.contains("tradeNo=o1") && form.contains("outTradeNo=ord-1"));
        } finally {
            IapClient.setPurchase(null, null);
            payCallback.shutdown();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void webPagesOpenInTheGameAndInTheBrowser() throws Exception {
        start();
        KmsHelper.openUrlInApp("http://127.0.0.1/notice");
        // In-app pages go through the component view as a web scene event carrying the URL.
        assertEquals("http://127.0.0.1/notice", awaitEvent("AUTH_NATIVE_WEB_SCENE").get("Url"));
        awaitViews(1);
        KmsHelper.tryCloseWebView();
        awaitViews(0);

        // Each row: the orientation argument, the activity class it starts, then the web view,
        // reload and close ids; 1 gives portrait, 0 landscape.
        Object[][] pages = {{1, WebViewPortrait.class, R.id.webview_portrait, R.id.img_reload_portrait, R.id.img_close_portrait},
                {0, WebViewLandscape.class, R.id.webview_landscape, R.id.img_reload, R.id.img_close}};
        for (Object[] page : pages) {
            KmsHelper.openUrlInApp2("http://127.0.0.1/page" + page[0], (Integer) page[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) page[1]).getName(), intent.getComponent().getClassName());
            Activity web = Robolectric.buildActivity((Class<Activity>) page[1], intent).setup().get();
            WebView view = web.findViewById((Integer) page[2]);
            assertEquals("http://127.0.0.1/page" + page[0], shadowOf(view).getLastLoadedUrl());
            // Reload reloads the page once, and close finishes the activity.
            web.findViewById((Integer) page[3]).performClick();
            assertEquals(1, shadowOf(view).getReloadInvocations());
            web.findViewById((Integer) page[4]).performClick();
            assertTrue(web.isFinishing());
        }
        // Orientation 2 starts no activity.
        KmsHelper.openUrlInApp2("http://127.0.0.1/page2", 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        KmsHelper.openUrlInBrowse("http://127.0.0.1/browser");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The browser is reached with ACTION_VIEW and the URL as its data.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/browser", browser.getDataString());
    }

    @Test
    public void supportPageIsBuiltFromParamsOrRefused() throws Exception {
        start();
        // The support URL is built from channel, userId, userName as nickname and the app id.
        ComponentService.getInstance().tryOpenService("{\"channel\":\"release\",\"userId\":\"42\",\"userName\":\"nick\"}");
        assertEquals("https://inapp-mobile.example/support/qiyu.html?&channel=release&userId=42&nickname=nick&appId=shengji",
                awaitEvent("AUTH_NATIVE_WEB_SCENE").get("Url"));
        awaitViews(1);
        EVENTS.clear();
        ComponentService.getInstance().tryOpenService("{\"userId\":\"42\"}");
        // Without a channel, or with text that is not JSON, a toast is shown and no web scene
        // event is sent.
        assertEquals("channel不能为空", ShadowToast.getTextOfLatestToast());
        ComponentService.getInstance().tryOpenService("not json");
        assertEquals("打开客服失败！请确认参数是否正确", ShadowToast.getTextOfLatestToast());
        assertFalse(EVENTS.toString().contains("AUTH_NATIVE_WEB_SCENE"));
    }
}
