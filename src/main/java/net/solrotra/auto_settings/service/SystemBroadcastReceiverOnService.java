/*
 * Receiver that DetectService registers at runtime for headset plug and screen on or off
 * broadcasts. These events apply their system contexts through ServiceUtil.setting, and the screen
 * events also write the preference flag that DetectThread reads to decide whether to check for app
 * launches. Each instance skips the first headset broadcast it receives.
 */
package net.solrotra.auto_settings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/** 
 * <p>システム環境が変わったときの処理を行う</p>
 * <p>receiverはIntentFilterで制御し、マニフェストには記述しない</p>
 * <p>Service実行時にヘッドセットの抜き差しと画面の点灯・消灯のみ受け取る</p>
 * @see android.content.BroadcastReceiver
 */
public class SystemBroadcastReceiverOnService extends BroadcastReceiver  
{
	
	/**
	 * Kept per instance, and DetectService registers one receiver per service instance, so the
	 * skip happens once per registration.
	 */
	private boolean skippedHeadsetBroadcast = false;
	
	
	/**
	 * サービス上で受け取るBroadcastのフィルタ<br />
	 * ヘッドセット状態、画面状態のIntentを処理する
	 */
	public static final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	static{
		filter.addAction(Intent.ACTION_SCREEN_ON);
	      filter.addAction(Intent.ACTION_SCREEN_OFF);
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action != null){
			Util.Log("Broadcasted:" + action);
			if(action.equals(Intent.ACTION_HEADSET_PLUG)){
				// 登録直後に届く最初の通知は読み飛ばす
				if(skippedHeadsetBroadcast){
        			// Any value above 0 counts as plugged in; a missing extra defaults to 0 and
        			// counts as unplugged.
        			int state = intent.getIntExtra("state", 0);
        			if(state > 0){
        				ServiceUtil.setting(context, R.string.system_context_headphone_plug_in_key);
        			}
        			else{
        				ServiceUtil.setting(context, R.string.system_context_headphone_plug_out_key);
        			}
				}
				else{
					Util.Log("skipped");
					skippedHeadsetBroadcast = true;
				}
			}
			// スクリーン点灯
			else if(action.equals(Intent.ACTION_SCREEN_ON)){
				ServiceUtil.setting(context, R.string.system_context_screen_on_key);
				
				// Resumes DetectThread's launch checks now that the screen is on.
				Util.setSPBoolean(context, R.string.state_should_be_checked_app_launching, true);
					
			}
			// スクリーン消灯
	        else if(action.equals(Intent.ACTION_SCREEN_OFF)){
	        	ServiceUtil.setting(context, R.string.system_context_screen_off_key);
	    		
	    		// Pauses DetectThread's launch checks while the screen is off; its loop and the
	    		// registered callbacks keep running.
	    		Util.setSPBoolean(context, R.string.state_should_be_checked_app_launching, false);
        	}
	        
			
		}
	}
	

}
