/*
 * Builds ContextItem objects in three ways: app items from a list of stored dtos, app or system
 * items from a bundle made by createBundle, and the fixed list of eight system items. The system
 * list is made on the first call and kept in the static items field, so later calls return the
 * same objects whatever context is passed. Building it loads each system dto by its key string, or
 * creates a blank one, refreshes its name and icon from resources and writes it back. The first
 * call therefore also stores every system context.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings_free.R;

public class ContextItemUtil {

	/**
	 * Cache for getSystemContextItemList; null until its first call and never cleared here.
	 */
	public static	List<ContextItem> items = null;
	
	
	/**
	 * Wraps every dto as an AppContextItem in the same order; an empty list gives an empty list.
	 */
	public static	List<ContextItem> contextDtoListToAppContextItemList(List<SettingContext>  dtoList) {

		List<ContextItem>      items = new ArrayList<ContextItem>();
		for (SettingContext dto : dtoList) items.add(ContextItemUtil.dtoToAppItem(dto));

		return items;
	}

	/**
	 * Inverse of createBundle. A missing type reads as 0, and that and every other unhandled type
	 * give null. A failed lookup still yields an item holding a null dto.
	 */
	public static ContextItem createFromBundle(Context context, Bundle arg) {
		String id   = arg.getString(ContextItem.CONTEXT_ID);
		int type = arg.getInt(ContextItem.CONTEXT_TYPE);
		final ContextItem item;
		
		switch(type){
		case ContextItem.CONTEXT_TYPE_SYSTEM:
			SettingContext sysDto = ContextUtil.findSystemContextFromDB(context,id);
			// Only system entries read CONTEXT_MSG; app bundles never carry it.
			String msg = arg.getString(ContextItem.CONTEXT_MSG);
			item = new SystemContextItem(sysDto, msg);
			break;
		case ContextItem.CONTEXT_TYPE_APP:
			item = new AppContextItem(ContextUtil.findAppContextFromDB(context,id));
			break;
		default: item     = null;
		}
		return item;
	}
	
	public	static List<ContextItem>  getSystemContextItemList(Context context) {
		// On the first call the list gets the onboot, low battery, headphone in and out, power in
		// and out, and screen on and off items, in that order. Separator and adder rows are not
		// part of this list.
		if (items == null){
			items = new ArrayList<ContextItem>();
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_onboot_key, 
					                R.string.system_context_onboot_title, 
					                R.string.system_context_onboot_msg,
					                R.drawable.ic_system_context_onboot ));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_low_battery_key, 
					                R.string.system_context_low_battery_title, 
					                R.string.system_context_low_battery_msg,
					                R.drawable.ic_system_context_low_battery));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_headphone_plug_in_key, 
					                R.string.system_context_headphone_plug_in_title, 
					                R.string.system_context_headphone_plug_in_msg,
					                R.drawable.ic_system_context_headphone_plug_in));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_headphone_plug_out_key, 
					                R.string.system_context_headphone_plug_out_title, 
					                R.string.system_context_headphone_plug_out_msg,
					                R.drawable.ic_system_context_headphone_plug_out));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_power_plug_in_key, 
					                R.string.system_context_power_plug_in_title, 
					                R.string.system_context_power_plug_in_msg,
					                R.drawable.ic_system_context_power_plug_in));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_power_plug_out_key, 
					                R.string.system_context_power_plug_out_title, 
					                R.string.system_context_power_plug_out_msg,
					                R.drawable.ic_system_context_power_plug_out));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_screen_on_key, 
					                R.string.system_context_screen_on_title, 
					                R.string.system_context_screen_on_msg,
					                R.drawable.ic_system_context_screen_on));
			items.add(ContextItemUtil.sysContext(context, 
					                R.string.system_context_screen_off_key, 
					                R.string.system_context_screen_off_title, 
					                R.string.system_context_screen_off_msg,
					                R.drawable.ic_system_context_screen_off));
		}		
		return items;		
	}

	private static ContextItem dtoToAppItem(SettingContext dto) {
		return new AppContextItem(dto);
	}
	
	private static ContextItem sysContext(Context context, int idKey, int titleResId, int msgResId, int iconResId) {
		// Resource ids are turned into strings here. The key string becomes the dto id used for
		// database lookups, and the title string becomes its name.
		SettingContext dto  = ContextItemUtil.loadOrCreateSystemContextDto(context, context.getString(titleResId), context.getString(idKey), iconResId);
		return         new SystemContextItem(dto, context.getString(msgResId));		
	}

	private static SettingContext loadOrCreateSystemContextDto(Context context, String name, String id, int iconResID) {
		SettingContext dto =ContextUtil.findSystemContextFromDB(context, id);
		// When no row exists, a blank context is created with this name, id and icon.
		if  (dto==null)
			 dto =ContextUtil.createBlankContext(context, name, id, iconResID);	
		else {
			// For an existing row only the name and icon are overwritten from resources, so saved
			// settings are kept. The icon is taken from a throwaway blank context.
			dto.name = name;
			dto.icon = ContextUtil.createBlankContext(context, name, id, iconResID).icon;
		}
		// Written back in both cases, so changes to the title or icon resources reach the stored
		// row.
		ContextUtil.writeToSystemContextDB(context, dto);
		return dto;		
	}	
	
}
