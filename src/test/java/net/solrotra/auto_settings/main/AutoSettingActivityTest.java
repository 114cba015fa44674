package net.solrotra.auto_settings.main;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import net.solrotra.auto_settings_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoSettingActivityTest {

	@Test
	public void opensWithTitleAndButtons() {
		AutoSettingActivity activity = Robolectric.setupActivity(AutoSettingActivity.class);
		assertEquals("Auto Settings - ver 1.0", activity.getTitle().toString());
		assertEquals("Setting list", ((Button) activity.findViewById(R.id.bt_setting_list)).getText().toString());
	}
}
