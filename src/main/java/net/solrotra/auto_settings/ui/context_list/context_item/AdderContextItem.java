/*
 * Footer row for the context list: an item with no dto that shows the context_row_footer layout
 * and has nothing to save or bundle. The constructor takes its inflater from the fragment's
 * activity, so the fragment must already be attached.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import net.solrotra.auto_settings.ui.context_list.ContextListFragment;
import net.solrotra.auto_settings_free.R;

public class AdderContextItem extends ContextItem {

	Fragment fragment = null;	
	LayoutInflater inflater = null;
	
	public AdderContextItem(ContextListFragment fragment){
		super(null);
		this.fragment = fragment;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public void writeToDB(Context context) {
	}


	@Override
	public int getContextType() {
		return ContextItem.CONTEXT_TYPE_ADDER;
	}

	@Override
	public Bundle createBundle() {
		// A null bundle means createFromBundle can never rebuild this item.
		return null;
	}

	
	@Override
	public View getParamToContextListRow(View view) {
		// Inflates a new footer on each call and ignores the passed view, so a recycled row is
		// never reused here.
		View adderView = inflater.inflate(R.layout.context_row_footer, null); 
		return adderView;
	}
}
