/*
 * Handles a volume setting for one audio stream, chosen by the subclass through streamMode. Scene
 * keys map to stream levels 0 to 15 by their position in the menu keys. Preferences hold the level
 * as an int, with a fallback for a stored key string. createDiff compares with the live stream
 * volume, sets it when doUpdate is true, and labels the diff with the bare level number.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

abstract class VolumeSettingItem extends SettingItem{
	protected final AudioManager aManager;
	
	public VolumeSettingItem(Context context,int titleKey) {
		super(context,titleKey);
		aManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final SettingDiff restoreFromSP() {
		int spVal = getVolumeFromSP();
		return createDiff(volToKey(spVal), spVal, true);
	}

	@Override
	public final SettingDiff diffFromCurrentAndSP() {
		int spVal = getVolumeFromSP();
		return createDiff(volToKey(spVal), spVal, false);
	}
	
	@Override
	public final void saveCurrentSettingToSP(SharedPreferences.Editor e) {
		e.putInt(settingKey, getCurrentVolume());
	}
	
	private final int getVolumeFromSP() {
		int result;
		try {
			result = sp.getInt(settingKey, getCurrentVolume() );
		} catch (Exception e) {// value stored as a string key
			String currentAsKey = volToKey(getCurrentVolume());
			result = keyToVolume(sp.getString(settingKey, currentAsKey));
		}
		
		return result;
	}
	
	private final  int getCurrentVolume() {
		return aManager.getStreamVolume(streamMode());
	}

	private final  void setVolume(int vol) {
		aManager.setStreamVolume(streamMode(), vol, AudioManager.FLAG_VIBRATE);
	}

	protected final  int keyToVolume(String keyString) {
		// -1 is returned when no key matches; for example, the menu key at index 4 maps to level
		// 3.
		int result = -1;
		String[] settingsKey = cResources.configMenuKeys
				.get(settingKey);
		int[] settingsVal = { -1,
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };

		for (int i = 1; i < settingsKey.length; i++) {
			if (settingsKey[i].equals(keyString)) {
				result = settingsVal[i];
				break;
			}
		}
		return result;
	}
	
	private final String volToKey(int vol) {
		String[] settingsKey = cResources.configMenuKeys
				.get(settingKey);
		int[] settingsVal = { -1,
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		// A level matching no table entry falls back to the key at index 1, which maps to level 0.
		String result  = settingsKey[1];

		for (int i = 1; i < settingsKey.length; i++) {
			if ( vol == settingsVal[i]) {
				result = settingsKey[i];
				break;
			}
		}
		return result;
	}
	
	private final String volToMsg(int vol) {
		return vol+"";
	}
	
	protected final boolean isSameVolume(String key){
		String currentKey = volToKey(getCurrentVolume());
		return currentKey.equals(key);
	}
	
	/**
	 * Returns null when the level is unchanged or the key is the remain key; the stream is changed
	 * only when doUpdate is true.
	 */
	protected final SettingDiff createDiff(String newKeyString, int newVal, boolean doUpdate) {
		int cVal = getCurrentVolume();
		SettingDiff diff = null;

		if ((cVal != newVal) && !newKeyString.equals(remainKey)) {
			if(doUpdate){
				setVolume(newVal);
			}
			String name = cResources.titleValues.get(settingKey);
			String value = volToMsg(newVal);
			diff = new SettingDiff(name, value);
		}
		return diff;
	}
	/**
	 * The subclass returns the AudioManager stream constant that every read and write here uses.
	 */
	public abstract int streamMode();
}
