/*
 * Exercises the main screen through Robolectric: its title and button icons, the toggle that
 * starts and stops DetectService, and the tutorial on first launch. It also covers the update path
 * that stops the service and shows a change log, and the options menu. Launches and service starts
 * are read back from the application's shadow, and dialogs and toasts from their shadows.
 */
package net.solrotra.auto_settings.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ToggleButton;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.service.DetectService;
import net.solrotra.auto_settings.ui.tutorial.TutorialActivity;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoSettingActivityTest {

	/**
	 * Typed as Application so that shadowOf gives the shadow that records started and stopped
	 * services and activities.
	 */
	private Application context;

	@Before
	public void setUp() {
		// Each test gets a new application with empty preferences, so every test begins as a first
		// launch.
		context = (Application) TestSupport.reset();
	}

	@Test
	public void opensWithTitleAndIconButtons() {
		AutoSettingActivity activity = Robolectric.setupActivity(AutoSettingActivity.class);

		assertEquals("Auto Settings - ver 1.0", activity.getTitle().toString());
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tb_turn_on_off);
		Button list = (Button) activity.findViewById(R.id.bt_setting_list);
		Button pref = (Button) activity.findViewById(R.id.bt_pref);
		assertEquals("Service is OFF", toggle.getText().toString());
		assertEquals("Setting list", list.getText().toString());
		assertEquals("Preferences", pref.getText().toString());
		// Index 0 of getCompoundDrawables is the left drawable, so each button must carry an icon
		// on its left.
		assertNotNull(toggle.getCompoundDrawables()[0]);
		assertNotNull(list.getCompoundDrawables()[0]);
		assertNotNull(pref.getCompoundDrawables()[0]);
	}

	@Test
	public void toggleStartsAndStopsTheService() {
		ActivityController<AutoSettingActivity> controller = Robolectric.buildActivity(AutoSettingActivity.class).setup();
		ToggleButton toggle = (ToggleButton) controller.get().findViewById(R.id.tb_turn_on_off);

		toggle.performClick();
		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertTrue(Util.detectServiceIsRunning(context));
		// Starting the service also records the app's own package as the previously launched app.
		assertEquals(context.getPackageName(), Util.getPreviousLaunchedApp(context).getPackageName());
		assertEquals(context.getString(R.string.toast_service_enable), ShadowToast.getTextOfLatestToast());

		// A second click reverses the first: it stops the service, clears the running state and
		// shows the disable toast.
		toggle.performClick();
		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		assertFalse(Util.detectServiceIsRunning(context));
		assertEquals(context.getString(R.string.toast_service_disable), ShadowToast.getTextOfLatestToast());

		controller.pause();
		Util.startDetectService(context);
		controller.resume();
		// The toggle is updated after resume, so a service started while the screen was paused
		// still shows as on.
		assertTrue(toggle.isChecked());
	}

	@Test
	public void firstLaunchOpensTheTutorialAndALaterOneNothing() {
		Robolectric.setupActivity(AutoSettingActivity.class);
		// The very first launch opens the tutorial.
		assertEquals(TutorialActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		Robolectric.setupActivity(AutoSettingActivity.class);
		// The first launch stored its flag, so a second launch in the same application opens
		// neither the tutorial nor a dialog.
		assertNull(shadowOf(context).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchAfterAnUpdateStopsTheServiceAndShowsTheChangeLog() {
		Util.setSPBoolean(context, R.string.check_first_launch_app, false);
		// The stored update-check value 0 differs from what the app records for this build, so the
		// activity takes the update path.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.check_update_app), 0).commit();
		Util.startDetectService(context);

		Robolectric.setupActivity(AutoSettingActivity.class);

		// An update stops a service that was running before the launch.
		assertFalse(Util.detectServiceIsRunning(context));
		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("The app has been updated.\nversion 1.0", dialog.getTitle().toString());
		String[] log = context.getResources().getStringArray(R.array.update_change_log_msg);
		// Each change-log entry is followed by two newlines. With two entries the message is
		// "a\n\nb\n\n".
		assertEquals(log[0] + "\n\n" + log[1] + "\n\n", dialog.getMessage().toString());
	}

	@Test
	public void menuOpensTheTutorialAndTheFullVersionDialog() {
		AutoSettingActivity activity = Robolectric.setupActivity(AutoSettingActivity.class);
		// Drops the tutorial start from the first launch so that the next assertion sees the
		// menu's launch.
		shadowOf(context).clearNextStartedActivities();

		shadowOf(activity).clickMenuItem(R.id.menu_tutorial);
		assertEquals(TutorialActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		// This menu item's id comes from an integer resource rather than an R.id, so it is looked
		// up through the resources.
		int fullVersion = context.getResources().getInteger(R.integer.menu_item_full_ver_key);
		assertEquals("Full version", shadowOf(activity).getOptionsMenu().findItem(fullVersion).getTitle().toString());
		shadowOf(activity).clickMenuItem(fullVersion);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.open_market_dialog_general_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's handler starts the store activity through the looper, so the looper is
		// flushed before the check.
		TestSupport.idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=net.solrotra.auto_settings", market.getDataString());
	}
}
