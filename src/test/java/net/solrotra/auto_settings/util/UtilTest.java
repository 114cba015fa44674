/*
 * Checks two preference-driven helpers of Util: when showToast shows a toast and how its text is
 * built, and how the previously launched app is saved to and read from the default shared
 * preferences. Each test starts from the context that TestSupport.reset returns.
 */
package net.solrotra.auto_settings.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.detector.LaunchedApp;
import net.solrotra.auto_settings.settings.SettingDiff;
import net.solrotra.auto_settings_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.reset();
	}

	@Test
	public void toastsFollowTheTwoPreferences() {
		List<SettingDiff> diffs = List.of(new SettingDiff("Wi-Fi", "Off"), new SettingDiff("Music volume", "5"));

		// The detail preference alone shows nothing; the plain toast preference has to be on as
		// well.
		Util.setSPBoolean(context, R.string.pref_detail_toast_on_applied_key, true);
		Util.showToast(context, diffs, "Header");
		assertNull(ShadowToast.getLatestToast());

		Util.setSPBoolean(context, R.string.pref_toast_on_applied_key, true);
		// An empty diff list shows no toast, even with the toast preference on.
		Util.showToast(context, new ArrayList<SettingDiff>(), "Header");
		assertNull(ShadowToast.getLatestToast());
		Util.showToast(context, diffs, "Header");
		// With details on, the header is followed by a blank line and then one "name -> value"
		// line per diff, in list order.
		assertEquals("Header\n\nWi-Fi -> Off\nMusic volume -> 5", ShadowToast.getTextOfLatestToast());

		Util.setSPBoolean(context, R.string.pref_detail_toast_on_applied_key, false);
		Util.showToast(context, diffs, "Header");
		// With details off, only the header is shown.
		assertEquals("Header", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previousAppReadsNoneWhenUnsetOrUnparsable() {
		assertEquals(LaunchedApp.AppType.NONE, Util.getPreviousLaunchedApp(context).getType());

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.previouse_launched_app), "APP:").commit();
		assertEquals(LaunchedApp.AppType.NONE, Util.getPreviousLaunchedApp(context).getType());

		// Saving through setPreviousLaunchedApp and reading back keeps both the type and the
		// package.
		Util.setPreviousLaunchedApp(context, new LaunchedApp(LaunchedApp.AppType.APP, "x.pkg"));
		assertEquals(LaunchedApp.AppType.APP, Util.getPreviousLaunchedApp(context).getType());
		assertEquals("x.pkg", Util.getPreviousLaunchedApp(context).getPackageName());
	}
}
