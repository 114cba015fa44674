/*
 * Names the context table, its fixed columns and its sort order, and builds the column projection
 * used by every query.
 */
package net.solrotra.auto_settings.db;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import net.solrotra.auto_settings.resource.ResourceManager;

abstract class SettingContextSchema {
	static final String TABLE_NAME       = "Context";
	
	static final String APP_ID           = "app_id";
	static final String APP_NAME         = "app_name";
	static final String APP_ICON         = "app_icon";

	static final String ENABLE           = "enable";
	
	static final String ORDER_BY_ID      = "app_id desc";
	
	private static String[] FORM = null;
	
	/**
	 * Built once, on the first call, from the four fixed columns followed by all title keys. Later
	 * calls return the cached array whatever Context they pass.
	 */
	static String[] getFORM(Context context) {
		if(FORM == null) {
			List<String> list = new LinkedList<String>();
			list.add(SettingContextSchema.APP_ID);
			list.add(SettingContextSchema.APP_NAME);
			list.add(SettingContextSchema.APP_ICON);
			list.add(SettingContextSchema.ENABLE);
			ResourceManager rm = ResourceManager.getInstance(context);
			for(String key : rm.titleKeys) {
				list.add(key);
			}
			FORM = list.toArray(new String[0]);
		}
		return FORM;
	}
}
