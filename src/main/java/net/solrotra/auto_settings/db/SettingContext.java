/*
 * Holds one context row: the app id, name, icon, enable flag and a map from each ResourceManager
 * title key to its setting value. New instances start with the enable key and with every setting
 * set to the remain key. cursorToList and setContentValues convert between rows and objects, and
 * both walk the title keys in the same order as the table's columns.
 */
package net.solrotra.auto_settings.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solrotra.auto_settings.resource.ResourceManager;
import net.solrotra.auto_settings_free.R;

public final class SettingContext {
	/**
	 * Shared by all instances and set from the first Context seen.
	 */
	private static ResourceManager rManager = null;
	
	public String id       = null;
	public String name     = null;
	public byte[] icon     = null;
	
	public String enable   = null;
	
	private Map<String, String> settingMap = new HashMap<String, String>();
	
	static SettingContext newInstance(Context context) {
		if(rManager == null) {
			rManager =ResourceManager.getInstance(context);
		}
		return new SettingContext(context);
	}
	
	public String[] getSettingsAsArray() {
		String[] keys = rManager.titleKeys;
		String[] result = new String[keys.length];
		for(int i=0; i<keys.length; i++) {
			result[i] = settingMap.get(keys[i]);
		}
		return result;
	}
	/**
	 * settings must have at least as many entries as there are title keys, and the values pair up
	 * with the keys by index.
	 */
	public void setSettingsFromArray(String[] settings) {
		String[] keys = rManager.titleKeys;
		for(int i=0; i<keys.length; i++) {
			settingMap.put(keys[i], settings[i]);
		}
	}
	
	static final List<SettingContext> cursorToList(Cursor c, Context context) {
		List<SettingContext> settingContextList = new ArrayList<SettingContext>();
		if(c.moveToFirst()) {
			do {
				int i=0;
				SettingContext dto = SettingContext.newInstance(context);
				dto.id     = c.getString(i++);
				dto.name   = c.getString(i++);
				dto.icon   = c.getBlob(i++);
				dto.enable = c.getString(i++);
				
				// add setting to map.
				for(String key: rManager.titleKeys) {
					// A null column is skipped, so that setting keeps the remain default set in
					// init.
					if (c.getString(i) != null) {
						dto.settingMap.put(key, c.getString(i));
					}
					i++;
				}
				settingContextList.add(dto);
			} while( c.moveToNext() );
		}
		return settingContextList;
	}
	/**
	 * The keys must match the schema column names, because ContentValues maps them straight onto
	 * columns.
	 */
	void setContentValues(ContentValues values) { // for create/update
		values.put("app_id"  , id);
		values.put("app_name", name);
		values.put("app_icon", icon);
		
		values.put("enable", enable);
		for(String key: rManager.titleKeys) {
			String value = settingMap.get(key);
			values.put(key, value);
		}
	}
	
	private SettingContext(Context context) {
		init(context);
	}
	private void init(Context c) {
		if(rManager == null) {
			rManager = ResourceManager.getInstance(c);
		}
		enable = c.getString(R.string.general_enable_key);
		ResourceManager rm = ResourceManager.getInstance(c);
		String remainKey = c.getString(R.string.general_remain_key);
		for(String key : rm.titleKeys) {
			settingMap.put(key, remainKey);
		}
	}
	public String getSetting(String key) {
		// Throws for any key that is not a title key.
		if(key == null || !settingMap.containsKey(key)) {
			throw(new IllegalArgumentException(key + " is null or illegal."));
		}
		return settingMap.get(key);
	}
}
