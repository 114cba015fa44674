/*
 * Loads the setting items from resources once and builds lookup maps keyed by each item's key, so
 * screens can find an item's label, its choice keys, its choice labels and its icon. The private
 * constructor reads setting_keys and pairs each key, by position, with the same index in
 * title_values and in the three parallel resource ID arrays. getInstance creates the single shared
 * instance on its first call. getMenuItemValue then turns a choice key into its label through the
 * two choice maps, and getSettingsAsArray collects the selected keys of a ConfigItem list in list
 * order.
 */
package net.solrotra.auto_settings.resource;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solrotra.auto_settings.ui.context_edit.ConfigItem;
import net.solrotra.auto_settings_free.R;

/**
 * <p>設定項目に関する情報を管理するクラス</p>
 * <p>各リソースへのIDを一部プログラム側でも管理し、マッピングをMapで作成する</p>
 * <p>また、全Activityで参照したいので、シングルトンパターンを採用して一貫性を確保</p>
 */
public final class ResourceManager{

	/**
	 * 項目名の正規ラベルのキーの配列<br />
	 * 順序はリソースファイルのまま
	 */
	public String[] titleKeys;
	
	/**
	 * 項目名の正規ラベルのMap<br />
	 * Keyは正規ラベルのキー
	 */
	public Map<String, String> titleValues;
	
	/**
	 * 各項目の選択値のキーのMap<br />
	 * Keyは項目ラベルのキー
	 */
	public Map<String, String[]> configMenuKeys; 
	
	/**
	 * 各項目の選択値の正規ラベルのMap<br />
	 * Keyは項目ラベルのキー
	 */
	public Map<String, String[]> configMenuValues;
	
	/**
	 * 各項目のイメージリソースへのIDのMap<br />
	 * Keyは項目ラベルのキー
	 */
	public Map<String, Integer> iconResValues;
	
	/**
	 * 設定項目の選択値のキーのリソースIDの配列
	 */
	final int[] keyResIdArray = { R.array.mobiledata_keys, R.array.wifi_keys, R.array.gps_keys, R.array.bluetooth_keys, 
									R.array.rotation_keys, R.array.screen_off_timeout_keys, R.array.brightness_keys, R.array.volume_music_keys};
	
	/**
	 * 設定項目の選択値の正規ラベルのリソースIDの配列
	 */
	final int[] valResIdArray = { R.array.mobiledata_values, R.array.wifi_values, R.array.gps_values, R.array.bluetooth_values, 
									R.array.rotation_values, R.array.screen_off_timeout_values, R.array.brightness_values, R.array.volume_music_values };
	
	/**
	 * 設定項目のアイコン画像のリソースIDの配列
	 */
	final int[] imgResIdArray = { R.drawable.ic_config_item_mobile_data, R.drawable.ic_config_item_wifi, R.drawable.ic_config_item_gps,
									R.drawable.ic_config_item_bluetooth, R.drawable.ic_config_item_rotation, R.drawable.ic_config_item_screenoff_timeout,
										R.drawable.ic_config_item_screenbrightness, R.drawable.ic_config_item_volume_music };
	
	/**
	 * 操作する項目のキーと選択値のキーから選択値の正規ラベルを取得する
	 * @param titleKey 項目キー
	 * @param menuKey  選択値のキー
	 * @return menuKeyに対する選択値の正規ラベル
	 */
	public String getMenuItemValue(String titleKey, String menuKey){
		// Both arrays come from the same index of the parallel key and value resource arrays, so
		// position i in menuKeys matches position i in menuVals; a titleKey that is not in the map
		// gives null here, and the loop below then throws.
		String[] menuKeys = configMenuKeys.get(titleKey);
		String[] menuVals = configMenuValues.get(titleKey);
		String result = null;
		
		// Linear search that stops at the first match, so with duplicate keys the earliest label
		// wins, and the result stays null when nothing matches; for example keys {"on","off"} with
		// values {"On","Off"} and menuKey "off" match at i=1 and return "Off".
		for(int i = 0; i < menuKeys.length; i++){
			if(menuKeys[i].equals(menuKey)){
				result = menuVals[i];
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * コンストラクタ<br />
	 * リソースから各種情報をロードしてマッピング情報を作成する
	 * @param context Activityのインスタンス
	 */
	private ResourceManager(Context context){
		Resources res = context.getResources();
		// The order of setting_keys sets the item order; every other array is matched to it by
		// index.
		titleKeys = res.getStringArray(R.array.setting_keys);
		 
		titleValues = new HashMap<String, String>();
		configMenuKeys = new HashMap<String, String[]>();
		configMenuValues =  new HashMap<String, String[]>();
		iconResValues = new HashMap<String, Integer>();
		
		String[] valTitleArray = res.getStringArray(R.array.title_values);

		// These checks stop construction with an exception as soon as a resource array or an ID
		// array has a different count than setting_keys, before any item is paired by index.
		if(titleKeys.length != valTitleArray.length){
			throw new RuntimeException("valTitleArray.length is wrong.");
		}
		if(titleKeys.length != keyResIdArray.length){
			throw new RuntimeException("keyResIdArray.length is wrong.");
		}
		if(titleKeys.length != valResIdArray.length){
			throw new RuntimeException("valResIdArray.length is wrong.");
		}
		
		// Entry i of each array is stored under titleKeys[i]; for example index 1 takes
		// R.array.wifi_keys, R.array.wifi_values and ic_config_item_wifi.
		for(int i = 0; i < titleKeys.length; i++){
			titleValues.put(titleKeys[i], valTitleArray[i]);
			configMenuKeys.put(titleKeys[i], res.getStringArray(keyResIdArray[i]));
			configMenuValues.put(titleKeys[i], res.getStringArray(valResIdArray[i]));
			iconResValues.put(titleKeys[i], imgResIdArray[i]);
		}
	}
	
	/**
	 * シングルトンパターン<br />
	 * ResourceManagerのインスタンスを取得する
	 * @param context Activityのインスタンス
	 * @return ResourceManagerのインスタンス
	 */
	private static ResourceManager instance;
	/**
	 * The first caller's Context supplies the resources; later calls return the same instance and
	 * ignore their Context argument.
	 */
	public static ResourceManager getInstance(Context context){
		if(instance == null){
			instance = new ResourceManager(context);
		}
		return instance;
	}
	
	/**
	 * 現在の設定項目をString配列として取得する
	 * @param list 表示に使用している設定リスト
	 * @return 設定値をString配列としたもの
	 */
	public static String[] getSettingsAsArray(List<ConfigItem> list){
		// The output keeps the list order, and an empty list gives an empty array.
		ArrayList<String> als = new ArrayList<String>();
		for(int i = 0; i < list.size(); i++){
			als.add(list.get(i).getSelectedKey());
		}
		return als.toArray(new String[0]);
	}
	
}
