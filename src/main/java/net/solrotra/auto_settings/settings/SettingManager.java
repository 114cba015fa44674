/*
 * Runs every setting operation over one fixed, ordered array of eight items and collects the
 * non-null diffs each item returns. The instance is a lazily created singleton, and the item array
 * is static. switchFromContextDto checks the remain and same-as-current state against both the
 * previous and the new scene. From that it decides, per item, whether to save the user's own value
 * to preferences, apply the new scene, or restore the saved value, and it commits all saves
 * together at the end.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;

public class SettingManager {
	private static SettingManager self = null;
	private static SettingItem[]  settingItems= null;
	
	private SettingManager(Context context) {
		settingItems = new SettingItem[]{
				new MobileDataSettingItem(context),	
				new WifiSettingItem(context),
				new GPSSettingItem(context),
				new BluetoothSettingItem(context),
				new RotationSettingItem(context),
				new ScreenOffTimeoutSettingItem(context),
				new ScreenBrightnessSettingItem(context),
				new MusicVolumeSettingItem(context),
		};
	}
	
	/**
	 * Only the first call's context builds the items; contexts passed to later calls are ignored.
	 */
	public static SettingManager getInstance(Context context){
		if(self == null){
			self = new SettingManager(context);
		}	
		return self;
	}

	public List<SettingDiff> settingFromContextDto(SettingContext dto){
		List<SettingDiff> diffs = new ArrayList<SettingDiff>();
		for(SettingItem item:settingItems){
			SettingDiff diff = item.setFromContextDto(dto);
			if (diff != null) {
				diffs.add(diff);
			}
		}
		return diffs;
	}
	
	public List<SettingDiff> diffFromContextDto(SettingContext dto){
		List<SettingDiff> diffs = new ArrayList<SettingDiff>();
		for(SettingItem item:settingItems){
			SettingDiff diff = item.diffFromCurrentAndContextDto(dto);
			if (diff != null) {
				diffs.add(diff);
			}
		}
		return diffs;
	}
	
	public List<SettingDiff> restoreFromSharedPreference(){
		List<SettingDiff> diffs = new ArrayList<SettingDiff>();
		for(SettingItem item:settingItems){
			SettingDiff diff = item.restoreFromSP();
			if (diff != null) {
				diffs.add(diff);
			}
		}
		return diffs;
	}
	/**
	 * Restores only items the previous scene actually set that still hold that scene's value, so
	 * values the user changed since then are kept; a null previous scene yields an empty list.
	 */
	public List<SettingDiff> restoreFromSharedPreference(SettingContext prevAppContext){
		List<SettingDiff> diffs = new ArrayList<SettingDiff>();
		if (prevAppContext!= null) {
			for (SettingItem item : settingItems) {
				if (!item.isRemain(prevAppContext) && item.isSameSettingAsCurrent(prevAppContext)) {
					SettingDiff diff = item.restoreFromSP();
					if (diff != null) {
						diffs.add(diff);
					}
				}
			}
		}
		return diffs;
	}
	
	/**
	 * Uses the same selection as the restore overload above but only reports the diffs, leaving
	 * the system unchanged.
	 */
	public List<SettingDiff> diffFromSharedPreference(SettingContext prevAppContext){
		List<SettingDiff> diffs = new ArrayList<SettingDiff>();
		if (prevAppContext != null) {
			for (SettingItem item : settingItems) {
				boolean remainAppContext = item.isRemain(prevAppContext);
				boolean sameAppContext = item.isSameSettingAsCurrent(prevAppContext);
				if ( (!remainAppContext) && sameAppContext ) {
					SettingDiff diff = item.diffFromCurrentAndSP();
					if (diff != null) {
						diffs.add(diff);
					}
				}
			}
		}
		return diffs;
	}
	
	/**
	 * Saves go into one editor that is committed after the loop. Restores read preferences
	 * directly during the loop, so they see values committed by earlier calls, not saves from this
	 * call.
	 */
	public List<SettingDiff> switchFromContextDto(Context context,
			SettingContext prevAppContext, SettingContext newContext) {
		Util.Log("switch");
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).
				edit();
		List<SettingDiff> result = new ArrayList<SettingDiff>();
		
		for(SettingItem item:settingItems){
			if(!item.isRemain(newContext)){
				if (!item.isSameSettingAsCurrent(newContext)){
					// The previous scene left the current value alone or it differs from that
					// scene's value, so it is the user's own and is saved before being overwritten.
					// This is checked before setFromContextDto, so it sees the pre-switch state.
					if ( item.isRemain(prevAppContext) ||
						 !item.isSameSettingAsCurrent(prevAppContext)){
						item.saveCurrentSettingToSP(e);
					}
					SettingDiff diff = item.setFromContextDto(newContext) ;
					if(diff != null){
						result.add(diff);
					}
				}else{
					// The new scene already matches the live value; that value is saved only if it
					// did not come from the previous scene, so a value the previous scene set
					// never overwrites the user's saved one.
					if(!item.isSameSettingAsCurrent(prevAppContext)){
						item.saveCurrentSettingToSP(e);
					}
				}
			}else{
				// When the new scene leaves this setting alone and the previous scene's value is
				// still in place, the user's saved value is restored. If the live value differs,
				// the user changed it, so it is saved instead.
				if(item.isSameSettingAsCurrent(prevAppContext)){
					SettingDiff diff = item.restoreFromSP();
					if(diff != null){
						result.add(diff);
					}
				}
				else{
					item.saveCurrentSettingToSP(e);
				}
			}
		}
		e.commit();
		return result;
	}

	/**
	 * Saves every item unconditionally, whatever any scene says, and commits once.
	 */
	public void saveCurrentSettingsToSharedPreference(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = sp.edit();
		
		for(SettingItem item:settingItems){
			item.saveCurrentSettingToSP(e);
		}
		e.commit();
	}
	
}
