/*
 * Runs DetectService end to end. startService sets the usage-stats permission and marks the
 * service running, as the main screen does, then creates and starts it. bringToFront adds
 * foreground usage events for the service to detect. The effects arrive asynchronously, so the
 * tests poll for them with waitFor. setUp starts from reset's defaults: Wi-Fi on and music at 10.
 * tearDown destroys any service a test started, so it does not carry into the next test.
 */
package net.solrotra.auto_settings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.detector.LaunchedApp;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetectServiceTest {

	private Application context;
	private WifiManager wifi;
	private AudioManager audio;
	private ServiceController<DetectService> service;

	@Before
	public void setUp() {
		context = (Application) TestSupport.reset();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		// The service stays null when a test never started it.
		if (service != null) {
			service.destroy();
		}
	}

	/** Starts the service as the main screen's toggle does. */
	private void startService(boolean usageAccess) {
		// MODE_IGNORED makes the service find usage access missing, while MODE_ALLOWED grants it.
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName(),
				usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
		Util.startDetectService(context);
		Util.setPreviousLaunchedApp(context, new LaunchedApp(LaunchedApp.AppType.APP, context.getPackageName()));
		// Starts the service with flags 0 and start id 1.
		service = Robolectric.buildService(DetectService.class).create().startCommand(0, 1);
	}

	private void bringToFront(String packageName) {
		// The event is stamped with the current time, so it is newer than the start of the
		// service.
		shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
				packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
	}

	@Test
	public void appliesAnAppsContextWhenItComesToTheFrontSwitchesAndRestoresOnLeaving() throws Exception {
		Util.setSPBoolean(context, R.string.pref_toast_on_applied_key, true);
		Util.setSPBoolean(context, R.string.pref_detail_toast_on_applied_key, true);
		// These preferences turn on a detailed toast after applying and a restore of the saved
		// settings when an app without a context comes to the front.
		Util.setSPBoolean(context, R.string.pref_restore_setting_other_app_key, true);
		// Context A turns Wi-Fi off, sets the screen timeout to 30 s and sets music to 5. Context
		// C below sets only music to 3.
		TestSupport.storeAppContext(context, "A", "a.pkg", null, "disable", null, null, null, "timeout_30s", null,
				"volume_music_5");
		TestSupport.storeAppContext(context, "C", "c.pkg", null, null, null, null, null, null, null, "volume_music_3");
		startService(true);

		bringToFront("a.pkg");
		// Applying happens off the main thread, so the test waits for the first visible effect
		// before checking the rest.
		TestSupport.waitFor(() -> !wifi.isWifiEnabled());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// timeout_30s is stored as 30000 ms.
		assertEquals(30000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast lists only the settings A changes, in setting order, after a header and a
		// blank line.
		assertEquals("Settings applied.\n\nWi-Fi -> Off\nScreen timeout -> 30 seconds\nMusic volume -> 5",
				ShadowToast.getTextOfLatestToast());

		bringToFront("c.pkg");
		// Switching to C sets music to 3 and turns Wi-Fi back on, because C leaves Wi-Fi alone.
		TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 && wifi.isWifiEnabled());

		bringToFront("com.android.systemui");
		// Here nothing should happen, so there is no condition to poll. A fixed pause gives the
		// service a chance to act wrongly.
		Thread.sleep(1500);
		TestSupport.idle();
		// The system UI in front leaves C's volume at 3.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		bringToFront("b.pkg");
		// b.pkg has no context and restore is on, so the saved music volume of 10 and Wi-Fi on
		// come back.
		TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 10);
		assertTrue(wifi.isWifiEnabled());
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Settings restored."));
	}

	@Test
	public void withoutUsageAccessOpensItsSettingsAndStops() {
		startService(false);

		// Without usage access the service clears its running state and opens the usage-access
		// settings screen.
		TestSupport.waitFor(() -> !Util.detectServiceIsRunning(context));
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
	}

	@Test
	public void headsetAndScreenEventsApplyTheirContexts() {
		// Plugging headphones in sets music to 3 and unplugging sets it to 12. Screen off turns
		// Wi-Fi off and screen on turns it back on.
		TestSupport.storeSystemContext(context, R.string.system_context_headphone_plug_in_key, null, null, null,
				null, null, null, null, "volume_music_3");
		TestSupport.storeSystemContext(context, R.string.system_context_headphone_plug_out_key, null, null, null,
				null, null, null, null, "volume_music_12");
		TestSupport.storeSystemContext(context, R.string.system_context_screen_off_key, null, "disable");
		TestSupport.storeSystemContext(context, R.string.system_context_screen_on_key, null, "enable");
		// A sticky plug-in sent before start reaches the service's receiver when it registers. The
		// unchanged volume of 10 shows this initial delivery applies nothing.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		startService(true);
		TestSupport.idle();
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3);
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 12);

		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		TestSupport.waitFor(() -> !wifi.isWifiEnabled());
		// Screen off clears the flag that the app-launch check reads, and screen on sets it again.
		assertFalse(Util.getSPBoolean(context, R.string.state_should_be_checked_app_launching, true));
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		TestSupport.waitFor(() -> wifi.isWifiEnabled());
		assertTrue(Util.getSPBoolean(context, R.string.state_should_be_checked_app_launching, false));
	}

	@Test
	public void theAlarmStartsTheServiceAgain() throws Exception {
		startService(true);
		// Drops the start from startService so that the next recorded start must come from the
		// alarm.
		shadowOf(context).clearStartedServices();

		// Fires the PendingIntent of the alarm the service scheduled.
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		TestSupport.idle();

		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
	}
}
