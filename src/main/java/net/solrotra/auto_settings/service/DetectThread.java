/*
 * Polling loop behind DetectService. While it runs, it asks the launch detector for the foreground
 * app and compares it with the stored previous app. When the app changed, it looks up both apps in
 * the database to decide whether to save the current settings, apply the new app's settings,
 * switch between two apps' settings, or restore the saved ones. All setting changes and toasts are
 * posted to the service's Handler, as are the registered callbacks once per cycle. If the detector
 * cannot detect launches, run asks it to set up detection and stops the service instead of
 * looping.
 */
package net.solrotra.auto_settings.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.detector.LaunchDetectable;
import net.solrotra.auto_settings.detector.LaunchDetectorUsageStatus;
import net.solrotra.auto_settings.detector.LaunchedApp;
import net.solrotra.auto_settings.settings.SettingDiff;
import net.solrotra.auto_settings.settings.SettingManager;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/**
 * アプリの起動を判定する子スレッド
 */
class DetectThread implements Runnable {
	
	private Context context;
	private Handler handler;
	private long detectThreadInterval;
	private LaunchDetectable ld;
	private SettingManager sm;
	private List<Callable<Void> > callableList;
	/**
	 * Written by kill from the service's thread; volatile so the loop sees the change.
	 */
	private volatile Boolean running = true;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param handler UIスレッドで処理を実行するためのHandler
	 * @param callableList 定期的に呼び出されるコールバックのリスト
	 */
	public DetectThread(Context context, Handler handler, List<Callable<Void> > callableList){
		this.context = context;
		this.handler = handler;
		// Pause between polls in milliseconds, since Thread.sleep takes that unit.
		detectThreadInterval = context.getResources().getInteger(R.integer.detect_thread_interval);
		ld = new LaunchDetectorUsageStatus(context);
		sm = SettingManager.getInstance(context);
		this.callableList = callableList;
	}

	/**
	 * threadを中止するメソッド
	 */
    public void kill(){
    	synchronized (running) {
			running = false;
		}
    }

    @Override
    public void run(){ 
        // Without detection ability the loop never starts, and the thread ends right after asking
        // for setup.
        if(! ld.isDetectable()){
        	//検出不可能なら検出の準備を促してサービスを停止する
        	ld.setupDetection();
        	Util.stopDetectService(context);
        }
        else{
        	while(running){
        	
                //アプリの起動状況をチェック
                updateLaunchedApp();
                
                //callableListにfunctionが登録されいるなら実行する
                handler.post(new Runnable() {		
                    @Override
                    public void run() {
                        synchronized (callableList) {
                            for(Callable<Void> r: callableList){
                                try {
                                    r.call();
                                } catch (Exception e) {
                                    Util.Log("callback faild.");
                                }
                            }
                        }
                    }
                });
                
                try {
                    // An interrupt is ignored and only cuts the sleep short; the loop ends only
                    // when running turns false.
                    Thread.sleep(detectThreadInterval);
                } catch (InterruptedException e) {
                }

        	}
		
		Util.Log("killed service.");
        }
    }

	/**
	 * 現在の起動中のアプリを取得する<br />
	 * 
	 */
    private void updateLaunchedApp(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String shouldBeCheckedKey = context.getString(R.string.state_should_be_checked_app_launching);
		//画面がついている時だけ行う
		if(sp.getBoolean(shouldBeCheckedKey, true)){
			
			LaunchedApp prevApp = Util.getPreviousLaunchedApp(context);
			LaunchedApp currentApp = ld.getRecentLaunchedActivity();
			

			// Only a change to an app of type APP counts; the same package as before, or a result
			// of another type, does nothing and leaves the stored previous app as it is.
			if((currentApp.getType() == LaunchedApp.AppType.APP) 
					&& (! prevApp.getPackageName().equals(currentApp.getPackageName()))){
				
				// A package in ignored_packages changes no setting and is not stored as the
				// previous app.
				String[] ignoredPackages = context.getResources().getStringArray(R.array.ignored_packages);
				if(! Arrays.asList(ignoredPackages).contains(currentApp.getPackageName())){
					
					// An app counts as registered when the database holds a context for its
					// package, and that picks which handler runs.
					SettingContext dto = ContextUtil.findAppContextFromDB(context, currentApp.getPackageName());
					if(dto != null){
						launchedRegisteredApp(currentApp, prevApp, dto);
					}
					else{
						launchedNotRegisteredApp(currentApp, prevApp);
					}
				}
			}
		}
	}


	/**
	 * 起動したアプリが登録済みのアプリだったときの処理
	 * @param currentApp 現在起動中のアプリ
	 * @param prevApp 直前に起動中だったアプリ
	 * @param currentDto 現在起動中のアプリの設定を保持するDTO
	 */
    private void launchedRegisteredApp(LaunchedApp currentApp, LaunchedApp prevApp, SettingContext currentDto ){
		SettingContext prevDto = ContextUtil.findAppContextFromDB(context, prevApp.getPackageName());

		//前のアプリが未登録なら現在の設定を保存してから設定を適用する
		if( (prevApp.getType() == LaunchedApp.AppType.APP) && (prevDto == null)){
			sm.saveCurrentSettingsToSharedPreference(context);
			handler.post(new Runnable() {		
				@Override
				public void run() {
					List<SettingDiff> changeList = sm.settingFromContextDto(currentDto);
					String header = context.getString(R.string.toast_setting_applied);
					Util.showToast(context, changeList, header);
				}
			});
		}
		//前のアプリが登録済みなら設定を適用する
		else if((prevApp.getType() == LaunchedApp.AppType.APP) && (prevDto != null)){

			handler.post(new Runnable() {		
				@Override
				public void run() {
					// 他のアプリからの復帰に設定が効いた時は差分適用、それ以外は設定適用
					if(Util.getSPBoolean(context, R.string.pref_restore_setting_other_app_key, false)){
						List<SettingDiff> changeList = sm.switchFromContextDto(context, prevDto, currentDto);
						String header = context.getString(R.string.toast_setting_applied);
						Util.showToast(context, changeList, header);
					}else{
						String header = context.getString(R.string.toast_setting_applied);
						List<SettingDiff> changeList = sm.settingFromContextDto(currentDto);
						Util.showToast(context, changeList, header);
					}

				}
			});

		}
		
		// Stored in every case, so the next poll compares against this app.
		Util.setPreviousLaunchedApp(context, currentApp);
	}
	
	
	/**
	 * 起動したアプリが未登録のアプリだったときの処理
	 * @param currentApp 現在起動中のアプリ
	 * @param prevApp 直前に起動中だったアプリ
	 */
    private void launchedNotRegisteredApp(LaunchedApp currentApp, LaunchedApp prevApp){

        SettingContext prevDto = ContextUtil.findAppContextFromDB(context, prevApp.getPackageName());
        
        if( (prevApp.getType() == LaunchedApp.AppType.APP) && (prevDto == null)){
        	//前のアプリも未登録なら何もしない
        	if(Util.getSPBoolean(context, R.string.pref_restore_setting_other_app_key, false)){
        	}
        }
        //前のアプリが登録済みなら保存しておいた設定に戻す
        else if((prevApp.getType() == LaunchedApp.AppType.APP) && (prevDto != null)){
        	
        	// Saved settings are restored only with the restore option on, using the record of the
        	// registered app being left.
        	if(Util.getSPBoolean(context, R.string.pref_restore_setting_other_app_key, false)){
        		handler.post(new Runnable() {		
        			@Override
        			public void run() {
        				List<SettingDiff> changeList = sm.restoreFromSharedPreference(prevDto);
        				String header = context.getString(R.string.toast_setting_restored);
        				Util.showToast(context, changeList, header);
        			}
        		});
        	}

        }
        // The previous app is stored only with the restore option on; with it off, A (registered)
        // then B (unregistered) keeps A as previous, so returning to A shows no change and applies
        // nothing.
        if(Util.getSPBoolean(context, R.string.pref_restore_setting_other_app_key, false)){
        	Util.setPreviousLaunchedApp(context, currentApp);
        }
	}
	
}
