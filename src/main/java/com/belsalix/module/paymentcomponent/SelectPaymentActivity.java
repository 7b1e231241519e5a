/*
 * Shows a payment chooser whose layout and views are looked up by resource name at runtime and
 * fills it from the scheme held by PaymentWrapper. Pressing either payment button sends an
 * app-local broadcast carrying the current scheme and the chosen method. A weak static reference
 * to the latest instance lets PaymentWrapper close it through finishActivity without keeping a
 * destroyed activity in memory.
 */
package com.belsalix.module.paymentcomponent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Map;

public class SelectPaymentActivity extends Activity {

    private static final String LOG_TAG = "SelectPaymentActivity";

    /**
     * Points at the most recently created instance; it is null until the first onCreate, and get
     * returns null once that instance has been collected.
     */
    private static WeakReference<SelectPaymentActivity> sActivityRef;

    /**
     * Holds one entry under "isClick", set to false at the end of onCreate and looked up again in
     * onDestroy.
     */
    final Hashtable<String,Boolean> isClick = new Hashtable<>();

    /**
     * Does nothing when no instance was ever created or when the referenced one has already been
     * collected.
     */
    public static void finishActivity()
    {
        if (null != sActivityRef && sActivityRef.get() != null) {
            sActivityRef.get().finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first, so finishActivity can reach this instance even while the rest of onCreate
        // is still running.
        sActivityRef = new WeakReference<SelectPaymentActivity>(this);
        // 加载布局
        int layoutId = getResources().getIdentifier("select_payment_active","layout", getPackageName());
        setContentView(layoutId);

        String scheme = PaymentWrapper.getInstance().getScheme();

        // Parses the query part of the stored scheme; the item and price lookups below read from
        // this map.
        Map<String, String> par = PaymentWrapper.getInstance().getUrlParams(scheme);
        TextView titleview = (TextView)findViewById(getResources().getIdentifier("title","id",getPackageName()));
        titleview.setText("请选择支付方式");
        TextView itemview = (TextView)findViewById(getResources().getIdentifier("item","id",getPackageName()));
        if(par.get("")!="")
        {
            itemview.setText(par.get(""));
        }
        TextView priceview = (TextView)findViewById(getResources().getIdentifier("price","id",getPackageName()));
        if(par.get("")!="")
        {
            priceview.setText(par.get(""));
        }

        Button btnClose = (Button)findViewById(getResources().getIdentifier("close_btn","id",getPackageName()));
        btnClose.setOnClickListener(new View.OnClickListener() {                     //返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnAlipay = (Button)findViewById(getResources().getIdentifier("btn_alipay","id",getPackageName()));
        Button btnWXpay = (Button)findViewById(getResources().getIdentifier("btn_wxpay","id",getPackageName()));


        btnAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Both buttons broadcast the same action, to this app only, and differ only in
                // the "payment" extra; the activity stays open afterwards.
                intent.setAction("com.belsalix.paymentactivity"); /*设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播*/
                // The scheme is read again at click time, so a later showSelectPaymentActivity
                // call changes what this screen sends.
                intent.putExtra("scheme",PaymentWrapper.getInstance().getScheme());
                intent.putExtra("payment","alipay");
                // Limits delivery to receivers inside this app's own package.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);            /*发送广播*/
            }
        });
        btnWXpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.belsalix.paymentactivity"); /*设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播*/
                intent.putExtra("scheme",PaymentWrapper.getInstance().getScheme());
                intent.putExtra("payment","wxpay");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);            /*发送广播*/
            }
        });

        isClick.put("isClick",false);
    }

    @Override
    protected void onDestroy() {

        if(isClick.containsKey("isClick"))
        {
            boolean isClicked = isClick.get("isClick");
        }

        super.onDestroy();
    }

}
