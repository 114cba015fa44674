/*
 * Inflates a fixed layout and returns it unattached for the host to add, reading no arguments and
 * keeping no state, unlike the editing fragment that replaces it.
 */
package net.solrotra.auto_settings.ui.context_edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.solrotra.auto_settings_free.R;

/**
 * Right pane placeholder while no context is chosen.
 */
public class ContextEditNotSelectedFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.context_edit_fragment_not_selected, container, false);
	}
}
