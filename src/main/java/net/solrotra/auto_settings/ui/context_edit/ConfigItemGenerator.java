/*
 * Builds the list of setting items from the resource manager's title keys once per process, with
 * the first choice of each preselected, and hands that same cached list to every later caller.
 */
package net.solrotra.auto_settings.ui.context_edit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.resource.ResourceManager;

public class ConfigItemGenerator {

	/**
	 * Shared by all callers, so a selection changed on one item is seen by every holder.
	 */
	static List<ConfigItem> items = null;
	
	public static List<ConfigItem> getConfigListResource(Context context) {
		
		if (items == null) {
			items = new ArrayList<ConfigItem>();
			ResourceManager cr = ResourceManager.getInstance(context);
			
			for (String titleKey : cr.titleKeys) {
				ConfigItem item = new ConfigItem(
						cr.titleValues.get(titleKey),
						titleKey,
						cr.configMenuKeys.get(titleKey),
						cr.configMenuValues.get(titleKey));
				item.imgResId = cr.iconResValues.get(titleKey);
				item.setSelectedKey(0);
				items.add(item);
			}
		}
		
		return items;
	}
}
