package net.solrotra.auto_settings.ui.context_edit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/**
 * Single-pane editor. Its layout holds a ContextEditFragment, which reads this intent's extras.
 */
public class ContextEditActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_edit_activity);
		setTitle(Util.getAppName(this) + " - " + getString(R.string.edit_activity_title));
	}
}
