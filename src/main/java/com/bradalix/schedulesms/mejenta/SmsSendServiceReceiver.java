/*
 * Starts SmsSendService on every broadcast it gets. The service's own null check keeps these
 * repeated starts from adding a second send loop.
 */
package com.bradalix.schedulesms.mejenta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "startsmssendservice" broadcast that HomeMenu sends on each launch and starts
 * SmsSendService. A receiver's own context may not register receivers, and the sender registers
 * its sent receivers, so the sending runs in the service.
 */
public class SmsSendServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ctx.startService(new Intent(ctx, SmsSendService.class));
	}
}
