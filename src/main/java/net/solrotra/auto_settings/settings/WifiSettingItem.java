/*
 * Controls Wi-Fi on/off, always representing its state as the shared enable or disable key. The
 * scene's value and the string saved in preferences both go into createDiff. That method compares
 * with the current state from WifiManager, toggles Wi-Fi only when doUpdate is true, and labels
 * the diff with the menu text for the target key. Saving stores the current state's key as a
 * string.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class WifiSettingItem extends SettingItem {

	WifiManager wManager = null;
	public WifiSettingItem(Context context) {
		super(context, R.string.setting_wifi_key);
		wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	public SettingDiff setFromContextDto(SettingContext dto) {
		return createDiff(dto.getSetting(settingKey), true);
	}

	@Override
	public SettingDiff diffFromCurrentAndContextDto(SettingContext dto) {
		return createDiff(dto.getSetting(settingKey),false);
	}

	@Override
	public SettingDiff restoreFromSP() {
		return createDiff(getWifiFromSP(),true);
	}

	@Override
	public SettingDiff diffFromCurrentAndSP() {
		return createDiff(getWifiFromSP(),false);
	}

	@Override
	public void saveCurrentSettingToSP(SharedPreferences.Editor e) {
		Util.Log("wifi: save sp "+ getCurrentWifiAsKey());
		e.putString(settingKey, getCurrentWifiAsKey());
	}

	@Override
	public boolean isRemain(SettingContext dto) {
		return remainKey.equals(dto.getSetting(settingKey));
	}

	@Override
	public boolean isSameSettingAsCurrent(SettingContext dto) {
		return getCurrentWifiAsKey().equals(dto.getSetting(settingKey));
	}
	
	private String getWifiFromSP() {
		Util.Log("wifi: load sp "+ sp.getString(settingKey, null));
		// The default is the current state's key, so with nothing saved createDiff finds no change
		// and returns null.
		return sp.getString(settingKey, getCurrentWifiAsKey());
	}

	private String getCurrentWifiAsKey() {
		return (wManager.isWifiEnabled())? enableKey:disableKey;
	}

	/**
	 * Any key other than enable or disable, including the remain key, leaves Wi-Fi unchanged.
	 */
	private void setWifi(String key) {
		if (enableKey.equals(key)) {
			wManager.setWifiEnabled(true);
		}
		if (disableKey.equals(key)) {
			wManager.setWifiEnabled(false);
		}
	}
	
	private SettingDiff createDiff(String newValue, boolean doUpdate) {
		String curVal = getCurrentWifiAsKey();
		Util.Log("wifi:"+curVal+" ->"+newValue);
		SettingDiff diff = null;

		// A diff is built whenever the target differs from the current key and is not the remain
		// key, whether or not Wi-Fi is actually toggled.
		if (!newValue.equals(remainKey) && !newValue.equals(curVal)) {
			if(doUpdate){
				setWifi(newValue);
			}
			String name = cResources.titleValues.get(settingKey);
			// The display text is looked up for the target key, so the diff shows the new state
			// rather than the old one.
			String value = cResources.getMenuItemValue(settingKey, newValue);
			diff = new SettingDiff(name, value);
		}
		return diff;
	}

}
