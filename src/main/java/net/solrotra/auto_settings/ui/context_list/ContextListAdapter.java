/*
 * Adapts the context items for the list view, letting each item fill its own row. Separator items
 * are reported as disabled, so they cannot be selected.
 */
package net.solrotra.auto_settings.ui.context_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.solrotra.auto_settings.ui.context_list.context_item.ContextItem;
import net.solrotra.auto_settings_free.R;

public class ContextListAdapter extends ArrayAdapter<ContextItem> {

	List<ContextItem> contextList;
	LayoutInflater inflater;

	public ContextListAdapter(Context context, int textViewResourceId,
			List<ContextItem> contextList) {
		super(context, textViewResourceId, contextList);
		this.contextList = contextList;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// Ignores any recycled view and inflates a new row on each call, so each item fills a
		// blank layout rather than one left over from another item type.
		return contextList.get(position).getParamToContextListRow(
				inflater.inflate(R.layout.context_row, null));
	}
	
	@Override
	public boolean isEnabled(int position) {
		
		ContextItem ci = contextList.get(position);
		if (ci.getContextType() == ContextItem.CONTEXT_TYPE_DUMMY) {
			// separatrorはクリックしてもフォーカスが当たらないようにする
			return false;
		}
		return true;
	}
}
