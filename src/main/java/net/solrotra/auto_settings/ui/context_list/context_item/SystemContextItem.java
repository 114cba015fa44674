/*
 * Context item for one built-in system event: it saves its dto to the system-context table and
 * carries a message shown on the edit screen. createBundle adds that message to the id and type so
 * that createFromBundle can rebuild the item.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings_free.R;

public class SystemContextItem extends ContextItem {

	/**
	 * The message is kept here, not in the dto, so createBundle has to carry it.
	 */
	String msg = "";
	
	public SystemContextItem(SettingContext dto, String msg) {
		super(dto);
		this.msg = msg;
	}

	@Override
	public void writeToDB(Context context) {
		ContextUtil.writeToSystemContextDB(context, dto());
	}

	@Override
	public int getContextType() {
		return ContextItem.CONTEXT_TYPE_SYSTEM;
	}

	@Override
	public void setParamToEditFragmentView(View editFragmentView) {
		// The base fills the icon, title, id and config list first, and the id text is replaced
		// afterwards, so this order matters.
		super.setParamToEditFragmentView(editFragmentView);
	// show the message in place of the id
		TextView tv = (TextView)editFragmentView.findViewById(R.id.tv_context_edit_app_id);
		tv.setText(msg);
	}

	@Override
	public Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(ContextItem.CONTEXT_ID, dto().id);
		bundle.putInt(ContextItem.CONTEXT_TYPE, getContextType());
		bundle.putString(ContextItem.CONTEXT_MSG, msg);
		return bundle;
	}

}
