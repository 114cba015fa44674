package net.solrotra.auto_settings.ui.context_edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.solrotra.auto_settings.ui.context_list.context_item.ContextItemUtil;
import net.solrotra.auto_settings_free.R;

/**
 * Edits one context, given by the bundle that ContextItem.createBundle makes: its arguments in the
 * right pane, or the activity's intent extras in ContextEditActivity.
 */
public class ContextEditFragment extends Fragment {

	public static ContextEditFragment getInstance() {
		return new ContextEditFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.context_edit_fragment, container, false);
		Bundle arg = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
		ContextItemUtil.createFromBundle(getActivity(), arg).setParamToEditFragmentView(view);
		return view;
	}
}
