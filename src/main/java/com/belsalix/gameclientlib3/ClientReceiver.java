/*
 * Receives two broadcast actions and hands a scheme URL back to AppBaseActivity, which the
 * receiving context must be; the boolean tells which action arrived.
 */
package com.belsalix.gameclientlib3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClientReceiver extends BroadcastReceiver{

     String url = "";
     String payment = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.belsalix.webviewactivity".equals(intent.getAction())){
			url = intent.getStringExtra("scheme");

			((AppBaseActivity) context).onAcitivityCallback(url, true);
		}else if("com.belsalix.paymentactivity".equals(intent.getAction())){
			url = intent.getStringExtra("scheme");
			payment = intent.getStringExtra("payment");

			url += "&payment=" + payment;

			((AppBaseActivity) context).onAcitivityCallback(url, false);
		}	
	}

}
