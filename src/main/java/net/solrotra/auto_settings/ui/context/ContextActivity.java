/*
 * Chooses the screen layout once at creation: the two-pane layout only when the device is in
 * landscape and its width reaches a width stored in resources, otherwise the list-only layout. It
 * then titles the window with the app name and the list title.
 */
package net.solrotra.auto_settings.ui.context;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Surface;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

public class ContextActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (toBeDualPane()) {
			setContentView(R.layout.context_activity);
		} else {
			setContentView(R.layout.context_list_activity);
		}
		String appName = Util.getAppName(this);
		setTitle(appName + " - " + getString(R.string.list_activity_title));
	}

	/**
	 * Portrait rotations always give false, whatever the width. For example, a landscape width of
	 * 1280 against a required 800 gives true.
	 */
	private boolean toBeDualPane() {
		boolean isDual = false;

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int rotation = display.getRotation();

		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			// landscape: 必要な幅はresourceに格納されている.
			int requireW = getResources().getInteger(R.integer.two_fragments_on_listview_width_land);
			if (requireW <= width) {
				isDual = true;
			} else {
				isDual = false;
			}
		}
		return isDual;
	}

}
