/*
 * Receives the alarm set by DetectService and starts the service again; the service's start
 * handling then decides from the running flag whether detection continues.
 */
package net.solrotra.auto_settings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.solrotra.auto_settings.util.Util;

/** 
 * <p>サービス実行のためのAlermを受け取るReceiver</p>
 * 
 * ・AlermManagerにより一定時間後に実行される
 * 
 * @see android.content.BroadcastReceiver
 */
public class RunOnAlermReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.Log("Alerm is received.");
		Intent i = new Intent(context, DetectService.class);
		context.startService(i);
	}

}
