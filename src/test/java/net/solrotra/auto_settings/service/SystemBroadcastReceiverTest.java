/*
 * Sends system broadcasts to the app's receiver and flushes the looper so they take effect before
 * the assertions. It checks that boot starts the service and applies the boot context when the
 * boot preference is on. It checks that boot stops the service and leaves settings alone when that
 * preference was never set. It checks that battery-low and power-plug events apply their contexts
 * only while the service is marked running.
 */
package net.solrotra.auto_settings.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastReceiverTest {

	private Application context;
	private WifiManager wifi;
	private AudioManager audio;

	@Before
	public void setUp() {
		context = (Application) TestSupport.reset();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The boot context only turns Wi-Fi off, so Wi-Fi's state shows whether boot applied it.
		TestSupport.storeSystemContext(context, R.string.system_context_onboot_key, null, "disable");
	}

	private void broadcast(String action) {
		context.sendBroadcast(new Intent(action));
		// Robolectric delivers the broadcast on the main looper, so idle runs the receiver before
		// the caller asserts.
		TestSupport.idle();
	}

	@Test
	public void bootWithThePreferenceOnStartsTheServiceAndAppliesTheBootContext() {
		Util.setSPBoolean(context, R.string.pref_enable_on_boot_key, true);

		broadcast(Intent.ACTION_BOOT_COMPLETED);

		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertTrue(Util.detectServiceIsRunning(context));
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void bootWithThePreferenceNeverSetStopsTheService() {
		Util.startDetectService(context);

		// An unset boot preference counts as off, so the service is stopped even though it was
		// marked running.
		broadcast(Intent.ACTION_BOOT_COMPLETED);

		assertEquals(DetectService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		assertFalse(Util.detectServiceIsRunning(context));
		assertEquals(context.getString(R.string.toast_service_disable), ShadowToast.getTextOfLatestToast());
		// The boot context is not applied, so Wi-Fi stays on as reset left it.
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void powerEventsApplyTheirContextsOnlyWhileTheServiceRuns() {
		TestSupport.storeSystemContext(context, R.string.system_context_low_battery_key, null, null, null, null,
				null, null, null, "volume_music_2");
		TestSupport.storeSystemContext(context, R.string.system_context_power_plug_in_key, null, null, null, null,
				null, null, null, "volume_music_4");
		TestSupport.storeSystemContext(context, R.string.system_context_power_plug_out_key, null, null, null, null,
				null, null, null, "volume_music_6");

		broadcast(Intent.ACTION_BATTERY_LOW);
		// The service is not running, so the battery-low context does nothing and music stays at
		// reset's 10.
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// This marks the service running, which is the state the receiver checks.
		Util.startDetectService(context);
		broadcast(Intent.ACTION_BATTERY_LOW);
		// Each event applies its own context by the time the looper is flushed: music goes to 2,
		// then 4, then 6.
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		broadcast(Intent.ACTION_POWER_CONNECTED);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
