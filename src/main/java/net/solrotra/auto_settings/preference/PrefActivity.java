package net.solrotra.auto_settings.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/**
 * The app's preferences, kept in the default shared preferences under their key strings.
 */
public class PrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		setTitle(Util.getAppName(this) + " - " + getString(R.string.pref_activity_title));
	}
}
