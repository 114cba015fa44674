/*
 * Context item for a stored app context: it saves its dto to the app-context table and bundles
 * only id and type, which createFromBundle uses to look the dto up again.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.content.Context;
import android.os.Bundle;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;

public class AppContextItem extends ContextItem {

	public AppContextItem(SettingContext dto) {
		super(dto);
	}

	@Override
	public void writeToDB(Context context) {
		ContextUtil.writeToAppContextDB(context, dto());
	}

	 
	@Override
	public int getContextType() {
		return ContextItem.CONTEXT_TYPE_APP;
	}

	@Override
	public Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(ContextItem.CONTEXT_ID, dto().id);
		bundle.putInt(ContextItem.CONTEXT_TYPE, getContextType());
		return bundle;
	}

}
