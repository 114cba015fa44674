/*
 * Shows the tutorial screen. It titles the window with the app name joined to the tutorial label,
 * then fills the pager with pages from TutorialPagerAdapter.
 */
package net.solrotra.auto_settings.ui.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		final String appName = Util.getAppName(this);
		setTitle(appName + " - " + getString(R.string.tutorial_activity_title));

		ViewPager vp = (ViewPager)findViewById(R.id.vp_tutorial);
		// The adapter gets this activity as its context; the pager shows nothing until an adapter
		// is set.
		vp.setAdapter(new TutorialPagerAdapter(this));
	}

}
