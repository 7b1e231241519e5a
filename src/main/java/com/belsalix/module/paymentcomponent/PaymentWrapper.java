/*
 * Keeps the scheme string for one payment choice, opens SelectPaymentActivity for it, closes that
 * screen on request and splits a URL's query into key/value pairs. setMainActivity must be called
 * before showSelectPaymentActivity, because the launch goes through that activity. The opened
 * screen then reads the scheme back through getScheme.
 */
package com.belsalix.module.paymentcomponent;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class PaymentWrapper {

    private  static PaymentWrapper mInstance = null;
    private  String mScheme;

    private Activity mActivity = null;
    public PaymentWrapper() {}
    public static PaymentWrapper getInstance()

    {
        if(mInstance == null)
        {
            mInstance = new PaymentWrapper();
        }

        return mInstance;

    }
    public void setMainActivity(Activity activity)
    {
        mActivity = activity;
    }

    public void showSelectPaymentActivity(String scheme)
    {
        //只负责跳转到支付界面，不处理任何逻辑
        mScheme = scheme;
        // The scheme is both stored in mScheme and sent as an extra; SelectPaymentActivity reads
        // the stored copy.
        Intent intent = new Intent();
        intent.putExtra("scheme",scheme);
        intent.setClass(mActivity,SelectPaymentActivity.class);
        mActivity.startActivity(intent);

    }
    public void destorySelectPaymentAvtivity()
    {
        SelectPaymentActivity.finishActivity();
    }

    public String getScheme()
    {
        return mScheme;
    }
    public Map<String, String> getUrlParams(String url)
    {
        Map<String, String> map = new HashMap<>();
        if(url==null)
        {
            return map;
        }
        url = url.trim();
        if(url.equals(""))
        {
            return map;
        }
        String[] arr=url.split("\\?");
        if(arr.length==1)
        {
            return map;
        }
        else {
            String[] arrSplit=null;

            //每个键值为一组
            arrSplit = arr[1].split("&");
            for(String strSplitFor : arrSplit){

                //解析出键值
                String[] arrSplitEqual = null;
                arrSplitEqual= strSplitFor.split("=", 2);

                // A pair without "=" has an empty value; a repeated key keeps its last value.
                map.put(arrSplitEqual[0], arrSplitEqual.length > 1 ? arrSplitEqual[1] : "");
            }
        }
        return map;
    }
}
