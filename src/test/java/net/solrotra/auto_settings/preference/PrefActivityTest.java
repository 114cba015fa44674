/*
 * Follows the path from the main screen's preferences button into PrefActivity. It checks the
 * combined title and that all four checkboxes start unchecked on a new application. It then checks
 * that tapping the restore row stores true in default shared preferences, where Util.getSPBoolean
 * reads it.
 */
package net.solrotra.auto_settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.main.AutoSettingActivity;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	@Test
	public void mainScreenOpensTheFourCheckboxesAndAClickIsStored() {
		Context context = TestSupport.reset();
		AutoSettingActivity main = Robolectric.setupActivity(AutoSettingActivity.class);
		main.findViewById(R.id.bt_pref).performClick();
		// Robolectric records the launch intent without running it, so the test builds the
		// activity from that intent below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());

		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
		assertEquals("Auto Settings - Preferences", activity.getTitle().toString());
		int[] keys = { R.string.pref_toast_on_applied_key, R.string.pref_detail_toast_on_applied_key,
				R.string.pref_restore_setting_other_app_key, R.string.pref_enable_on_boot_key };
		for (int key : keys) {
			CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(context.getString(key));
			assertFalse(box.isChecked());
		}

		ListView list = activity.getListView();
		int position = 4; // when-applied category, its two boxes, restore category, then the restore box
		// Confirms that row 4 holds the restore box before tapping it, so a reordered layout fails
		// here instead of toggling a different box.
		assertEquals(context.getString(R.string.pref_restore_setting_other_app_key),
				((CheckBoxPreference) list.getAdapter().getItem(position)).getKey());
		// A tap on a CheckBoxPreference row flips it and persists the new value under its key.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(Util.getSPBoolean(context, R.string.pref_restore_setting_other_app_key, false));
	}
}
