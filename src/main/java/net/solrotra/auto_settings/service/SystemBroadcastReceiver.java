/*
 * Manifest-declared receiver that maps boot, low battery and power connect or disconnect
 * broadcasts to system contexts and applies the matching settings through ServiceUtil.setting. On
 * boot it also starts or stops detection according to the run-on-boot preference, before it
 * applies the boot context.
 */
package net.solrotra.auto_settings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/** 
 * <p>システム環境が変わったときの処理を行う</p>
 * マニフェストに記述されている
 * 
 * @see android.content.BroadcastReceiver
 */
public class SystemBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action != null){
			Util.Log("Broadcasted:" + action);
			// Actions are compared as literal strings; any other action is ignored.
			if(action.equals("android.intent.action.BOOT_COMPLETED")){
				onBootCompleted(context);
			}
			else if(action.equals("android.intent.action.BATTERY_LOW")){
				ServiceUtil.setting(context, R.string.system_context_low_battery_key);
			}
			
			else if(action.equals("android.intent.action.ACTION_POWER_CONNECTED")){
				ServiceUtil.setting(context, R.string.system_context_power_plug_in_key);
			}
			else if(action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")){
				ServiceUtil.setting(context, R.string.system_context_power_plug_out_key);
			}
			
		}
	}
	

	/**
	 * 起動時に呼ばれる処理
	 * @param c コンテキスト
	 */
	private void onBootCompleted(Context c){

		// The default is false, so without the preference the service is stopped and a toast says
		// so.
		if( Util.getSPBoolean(c, R.string.pref_enable_on_boot_key, false)){
			Util.Log("Run on boot is received." );
			Util.startDetectService(c);
		}else{
			Util.stopDetectService(c);
			Toast toast = Toast.makeText(c, R.string.toast_service_disable, Toast.LENGTH_SHORT);
			toast.show();
		}
		
		// ServiceUtil.setting checks the running flag, so the boot context's settings apply only
		// if that flag is set when this line runs.
		ServiceUtil.setting(c, R.string.system_context_onboot_key);
	}

}
