/*
 * Helpers shared by the broadcast receivers: one reads the detection running flag from
 * preferences, and the other looks up the setting context for a system event and applies it.
 */
package net.solrotra.auto_settings.service;

import android.content.Context;

import java.util.List;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.settings.SettingDiff;
import net.solrotra.auto_settings.settings.SettingManager;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/**
 * アプリ起動監視、イベント取得に関わるserviceヘルパーメソッドを格納する
 */
public class ServiceUtil {

	/**
	 * バックグラウンドサービスが実行中かをチェックする
	 * @param c コンテキスト
	 * @return サービスが実行中ならtrue
	 */
	public static boolean detectServiceIsRunning(Context c){
		// Defaults to false, so before the flag is ever written the service counts as stopped.
		return  Util.getSPBoolean(c, R.string.detect_service_is_running_key, false);
	}
	
	/**
	 * システムコンテキストに対応する設定を適用する
	 * 
	 * @param c コンテキストのインスタンス
	 * @param settingname  システムコンテキストのキーの文字列リソースID
	 */
	public static void setting(Context c, int settingname){
		// The resource ID becomes its string key, which names the system context in the database;
		// settings apply only when a record exists and the running flag is on, and otherwise
		// nothing happens, not even a toast.
		SettingContext dto = ContextUtil.findSystemContextFromDB(c, c.getString(settingname));
		if(detectServiceIsRunning(c) && dto != null){
			List<SettingDiff> changeList = SettingManager.getInstance(c).settingFromContextDto(dto);
			Util.showToast(c, changeList, c.getString(R.string.toast_setting_applied));
		}
	}
	

}
