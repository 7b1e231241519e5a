/*
 * Handles the payment-result broadcast. It closes the payment wrapper's selection screen, logs the
 * result and passes ret and msg on to the current WebViewActivity.
 */
package com.belsalix.webviewactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belsalix.module.paymentcomponent.PaymentWrapper;

/**
 * @Description: 支付模块监听器
 */
public class IAPReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.belsalix.xsdk.iapcallback".equals(intent.getAction())){
			PaymentWrapper.getInstance().destorySelectPaymentAvtivity();
			// ret defaults to 0 when the extra is absent, and msg may be null.
			int ret = intent.getIntExtra("ret", 0);
			String msg = intent.getStringExtra("msg");
			Log.d("iapcallback", "iap call back: ret:" + Integer.toString(ret) + " msg:" +msg);

			WebViewActivity.getInstance().IAPCallback(ret, msg);
			
		}
	}
	
}
