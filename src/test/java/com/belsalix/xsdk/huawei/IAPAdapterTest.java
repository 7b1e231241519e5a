/*
 * Drives the IAP adapter end to end under Robolectric, with one local MockWebServer answering both
 * the pay callback URL and the analytics URL, both written into the developer info before the
 * plugins start. Each pay() round starts the purchase screen, answers it with RESULT_OK and waits
 * for the plugin callback code on Lua function 5, while the answer field decides what /pay
 * replies. Requests collect in pays and analytics, and drain() counts and empties the pay queue.
 * The owned purchase set on IapClient stays until the end, so later pay rounds and the
 * ComponentService resend rounds all find it.
 */
package com.belsalix.xsdk.huawei;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;
import com.huawei.hms.iap.IapClient;
import com.rentatro.kms.component.ComponentService;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IAPAdapterTest {
    /**
     * Its fields reappear in the expected form body: purchaseToken, productId and accountFlag as
     * is, developerPayload as tradeNo, orderId as outTradeNo; quantity 2 comes back as
     * kms_recharge_num "2".
     */
    private static final String PURCHASE = "{\"orderId\":\"hw-1\",\"productId\":\"gold\",\"purchaseToken\":\"pt\","
            + "\"developerPayload\":\"o-1\",\"accountFlag\":1,\"quantity\":2,\"oriPurchaseTime\":1700000000000}";
    /**
     * Filled on the server's thread in arrival order; drain() and resend() empty it so each round
     * counts only its own requests.
     */
    private final BlockingQueue<RecordedRequest> pays = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> analytics = new LinkedBlockingQueue<>();
    /**
     * volatile because the dispatcher reads it on MockWebServer's thread while the test thread
     * changes it between rounds.
     */
    private volatile String answer;

    @Test
    public void paidOrdersAndOwnedPurchasesReachThePayCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every other path is taken as an analytics upload; a body that is not JSON throws
                // an AssertionError on the server thread.
                if (request.getPath().equals("/pay")) {
                    pays.add(request);
                    return new MockResponse().setBody(answer);
                }
                try {
                    JSONObject event = new JSONObject(request.getBody().readUtf8());
                    // Only kms_ events are queued, so other analytics traffic cannot shift the
                    // order the polls below expect.
                    if (event.getString("#event_name").startsWith("kms_")) {
                        analytics.add(event.getJSONObject("properties"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return new MockResponse();
            }
        });
        // Port 0 lets the system choose a free port, and both URLs below are built from the one it
        // got.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Hashtable<String, String> info = PluginWrapper.getDeveloperInfo();
        info.put("HuaweiPaycallUrl", "http://127.0.0.1:" + server.getPort() + "/pay");
        info.put("ThinkingData_URL", "http://127.0.0.1:" + server.getPort() + "/td");
        info.put("AppID", "shengji");
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get());
        // 5 is the Lua function the callbacks go to, which is why each awaited line starts with
        // callLuaFunctionWithString(5.
        AppHelper.setPluginCallback(5);
        AppHelper.initPlugin();
        shadowOf(Looper.getMainLooper()).idle();
        IAPAdapter iap = (IAPAdapter) AgentManger.getInstance().getIAPPlugin();
        pay(iap, activity, 2); // not paid: nothing to deliver
        assertEquals(0, drain());
        IapClient.setPurchase(PURCHASE, "sig");

        answer = "{\"IsSuccess\":true}";
        pay(iap, activity, 0);
        // take() blocks until the request arrives, so the header and body checks never see an
        // empty queue.
        RecordedRequest order = pays.take();
        assertEquals("shengji", order.getHeader("x-k7-appid"));
        assertEquals("purchaseToken=pt&productId=gold&accountFlag=1&tradeNo=o-1&outTradeNo=hw-1&sdkVersion=v5",
                order.getBody().readUtf8());
        answer = "{\"IsSuccess\":false}";
        pay(iap, activity, 1);
        // With IsSuccess false the round ends with code 1 and seven /pay requests counted; with an
        // empty reply, code 2 and a single request.
        assertEquals(7, drain());
        answer = "";
        pay(iap, activity, 2);
        assertEquals(1, drain());

        // owned purchases resent through KMS replaceOrder, each with its analytics events
        answer = "{\"IsSuccess\":true}";
        // The initiate and complete events follow in that order; poll gives null after five
        // seconds, which fails here with a NullPointerException.
        resend(9);
        JSONObject initiate = analytics.poll(5, TimeUnit.SECONDS);
        assertEquals("hw-1", initiate.getString("payment_order_id"));
        assertEquals("HuaWei", initiate.getString("kms_payment_type_name"));
        assertEquals("2", initiate.getString("kms_recharge_num"));
        JSONObject complete = analytics.poll(5, TimeUnit.SECONDS);
        assertEquals("hw-1", complete.getString("payment_order_id"));
        assertEquals("true", complete.getString("kms_is_success"));
        answer = "";
        resend(11);
        answer = "{\"IsSuccess\":false}";
        resend(10);
        // Counts only the requests from resend(10), since resend clears pays before it starts.
        assertEquals(7, drain());
        analytics.clear();
        // Removes the owned purchase set on IapClient so other tests start without one.
        IapClient.setPurchase(null, null);
        server.shutdown();
    }

    private void pay(IAPAdapter iap, ShadowActivity activity, int code) throws Exception {
        // Clearing the log keeps awaitLua from matching a callback left over from an earlier
        // round.
        Cocos2dxLuaJavaBridge.LOG.clear();
        Hashtable<String, String> product = new Hashtable<>();
        product.put("productId", "gold");
        product.put("orderNo", "o-1");
        iap.payForProduct(product);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        // The adapter must start the purchase screen with request code 6666 for the result below
        // to be routed back to it.
        assertEquals(6666, screen.requestCode);
        activity.receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
        // Matches only the prefix through the code, so the msg part may hold anything.
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":" + code + ",");
    }

    private void resend(int code) throws Exception {
        pays.clear();
        Cocos2dxLuaJavaBridge.LOG.clear();
        ComponentService.getInstance().replaceOrder();
        awaitLua("callLuaFunctionWithString(5, {\"name\":\"\",\"code\":" + code + ",");
    }

    private int drain() {
        int n = pays.size();
        pays.clear();
        return n;
    }
}
