/*
 * List header row that holds only a title, has no dto and never saves or bundles anything. Each
 * call to getParamToContextListRow inflates a new context_row_sep view and writes the title into
 * it, ignoring the passed view.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.solrotra.auto_settings_free.R;

public class SeparatorContextItem extends ContextItem {

	String title = null;
	Context context = null;
	LayoutInflater inflater = null;

	
	public SeparatorContextItem(Context context, String title) {
		super(null);
		this.title = title;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void writeToDB(Context context) {

	}

	@Override
	public int getContextType() {
		// Reported as the dummy type, which createFromBundle maps to null.
		return ContextItem.CONTEXT_TYPE_DUMMY;
	}

	@Override
	public View getParamToContextListRow(View view) {
		View separatorView = inflater.inflate(R.layout.context_row_sep, null); 
		TextView tv = (TextView) separatorView.findViewById(R.id.tv_context_row_sep);
		tv.setText(title);
		
		return separatorView;
	}

	
	@Override
	public Bundle createBundle() {
		
		return null;
	}
	
}
