/*
 * Reads, applies and reports the screen-off timeout by converting between the menu keys a scene
 * stores, the millisecond value in system settings and the int saved in shared preferences. The
 * scene methods turn the scene's key into milliseconds through keyToVal. The preference methods
 * read the saved int and turn it into display text through valToMsg. Both paths end in createDiff,
 * which compares against the live system value and writes it only when doUpdate is true.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class ScreenOffTimeoutSettingItem extends SettingItem {
	
	public ScreenOffTimeoutSettingItem(Context context){
		super(context, R.string.setting_screen_off_timeout_key);
	}
	
	@Override
	public SettingDiff setFromContextDto(SettingContext dto) {
		String newKey = dto.getSetting(settingKey);
		return createDiff(newKey, keyToVal(newKey), true);
	}

	@Override
	public SettingDiff diffFromCurrentAndContextDto(SettingContext dto) {
		String newKey = dto.getSetting(settingKey);
		return createDiff(newKey, keyToVal(newKey),false);
	}

	@Override
	public SettingDiff restoreFromSP() {
		int newVal = getScreenOffTimeoutFromSP();
		return createDiff(valToMsg(newVal),newVal,true);
	}

	@Override
	public SettingDiff diffFromCurrentAndSP() {
		int newVal = getScreenOffTimeoutFromSP();
		return createDiff(valToMsg(newVal),newVal,false);
	}

	@Override
	public void saveCurrentSettingToSP(SharedPreferences.Editor e) {
		e.putInt(settingKey, getCurrentScreenOffTimeout());
	}

	@Override
	public boolean isRemain(SettingContext dto) {
		return remainKey.equals(dto.getSetting(settingKey));
	}

	@Override
	public boolean isSameSettingAsCurrent(SettingContext dto) {
		return  getCurrentScreenOffTimeout() == keyToVal(dto.getSetting(settingKey));
	}
	
	
	private int getCurrentScreenOffTimeout() {
		// If reading the system setting throws, the result stays 0, so callers see a 0 ms timeout
		// instead of an exception.
		int result = 0;
		try {
			result = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Exception e) {
			Util.Log("screen off timeout is not support ?");
		}
		return result;
	}

	private int getScreenOffTimeoutFromSP() {
		// When nothing has been saved, the default is the live value, so createDiff sees no
		// difference and returns null.
		return sp.getInt(settingKey, getCurrentScreenOffTimeout());
	}

	private void setScreenOffTimeout(int val) {
		Settings.System.putInt(cResolver,
				Settings.System.SCREEN_OFF_TIMEOUT, val);
	}

	private int keyToVal(String keyString) {

		// -2 is returned when no menu key matches; index 0 of the menu is never compared because
		// the loop starts at 1.
		int result = -2;
		String[] settingsKey = cResources.configMenuKeys
				.get(settingKey);
		// Position i of this table pairs with position i of the menu keys; for example, the key at
		// index 2 maps to 30 * 1000 = 30000 ms, and the last entry maps to Integer.MAX_VALUE.
		int[] settingsVal = { 0, 15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000, 10 * 60 * 1000,
				30 * 60 * 1000, Integer.MAX_VALUE};

		for (int i = 1; i < settingsKey.length; i++) {
			if (settingsKey[i].equals(keyString)) {
				result = settingsVal[i];
				break;
			}
		}
		return result;
	}
	
	private String valToMsg(int val) {
		// Falls back to the restored-value text when val matches no table entry from index 1
		// onward; for example, 60000 matches index 3 and returns the menu text at index 3.
		String result = previousValueText;
		String[] settingsVal = cResources.configMenuValues
				.get(settingKey);
		int[] settingsIntVal = { 0, 15 * 1000, 30 * 1000, 60 * 1000, 2 * 60 * 1000, 10 * 60 * 1000,
				30 * 60 * 1000, Integer.MAX_VALUE};
		
		for (int i = 1; i < settingsVal.length; i++) {
			if (settingsIntVal[i] == val) {
				result = settingsVal[i];
				break;
			}
		}
		return result;
	}
	
	private SettingDiff createDiff( String newKeyString, int newVal, boolean doUpdate) {
		int curVal = getCurrentScreenOffTimeout();
		SettingDiff diff = null;
		
		// No diff is made when the target equals the live value or the key is the remain key;
		// otherwise a diff is made even if doUpdate is false, so previews and real changes report
		// alike.
		if ((curVal != newVal) && !newKeyString.equals(remainKey)) {
			if(doUpdate){
				setScreenOffTimeout(newVal);
			}
			String name = cResources.titleValues.get(settingKey);
			String value = valToMsg(newVal);
			diff = new SettingDiff(name, value);
		}
		return diff;
	}
}
