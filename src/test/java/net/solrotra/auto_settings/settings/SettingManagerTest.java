/*
 * Calls SettingManager directly against Robolectric's settings, Wi-Fi, Bluetooth and audio. setUp
 * adds Bluetooth on, a 60 s timeout, manual brightness 200 and auto-rotate on top of reset's Wi-Fi
 * on and music at 10. Tests save a snapshot of the current settings, apply a stored context, then
 * restore or switch. Each step returns diffs, which texts turns into "name -> value" strings.
 * Those strings are checked together with the device state.
 */
package net.solrotra.auto_settings.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.db.SettingContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

	private Context context;
	private ContentResolver resolver;
	private WifiManager wifi;
	private AudioManager audio;

	@Before
	public void setUp() {
		context = TestSupport.reset();
		resolver = context.getContentResolver();
		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Bluetooth starts on so that "disable" counts as a change.
		BluetoothAdapter.getDefaultAdapter().enable();
		Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		// Manual mode replaces reset's automatic mode, so the brightness value applies as written.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
	}

	@Test
	public void appliesAContextAndRestoresTheSavedSettings() throws Exception {
		SettingManager sm = SettingManager.getInstance(context);
		// This snapshot is what the restore calls read back.
		sm.saveCurrentSettingsToSharedPreference(context);
		SettingContext dto = TestSupport.storeAppContext(context, "A", "a.pkg", "enable", "disable", "disable",
				"disable", "rotation_landscape", "timeout_30s", "brightness_50", "volume_music_5");

		List<String> applied = texts(sm.settingFromContextDto(dto));

		// All eight slots change, so all eight appear, in setting order.
		assertEquals(List.of("Mobile data -> On", "Wi-Fi -> Off", "GPS -> Off", "Bluetooth -> Off",
				"Rotation -> Landscape", "Screen timeout -> 30 seconds", "Brightness -> 50%", "Music volume -> 5"), applied);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		// brightness_50 becomes 127, since 50% of 255 is 127.5, truncated.
		assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		// Landscape writes 0 and turns auto-rotate off.
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		// GPS is not switched directly. Disabling it opens the location settings screen and shows
		// a toast.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(context.getString(net.solrotra.auto_settings_free.R.string.toast_gps_change_to_disable), ShadowToast.getTextOfLatestToast());

		// With no context given, every setting returns to the snapshot.
		sm.restoreFromSharedPreference();

		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void appliesAutomaticBrightnessAndPortrait() throws Exception {
		SettingContext dto = TestSupport.storeAppContext(context, "A", "a.pkg", null, null, null, null,
				"rotation_portrait", null, "brightness_auto");

		// Auto brightness also reports the current level: 200 of 255 is 78.4%, shown as 78%.
		assertEquals(List.of("Rotation -> Portrait", "Brightness -> Auto(78%)"),
				texts(SettingManager.getInstance(context).settingFromContextDto(dto)));
		// Portrait also turns auto-rotate off.
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void restoreKeepsWhatTheUserChangedWhileTheContextWasOn() {
		SettingManager sm = SettingManager.getInstance(context);
		sm.saveCurrentSettingsToSharedPreference(context);
		SettingContext dto = TestSupport.storeAppContext(context, "A", "a.pkg", null, "disable", null, null,
				null, null, null, "volume_music_5");
		sm.settingFromContextDto(dto);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

		// Restoring for a context puts back only the settings that still hold the context's value.
		// Wi-Fi is still off, so it returns to on. Music was moved to 7, which is no longer the
		// context's 5, so it is left alone.
		assertEquals(List.of("Wi-Fi -> On"), texts(sm.restoreFromSharedPreference(dto)));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void switchingContextsPutsBackWhatTheNewOneLeavesAlone() {
		SettingManager sm = SettingManager.getInstance(context);
		sm.saveCurrentSettingsToSharedPreference(context);
		SettingContext prev = TestSupport.storeAppContext(context, "A", "a.pkg", null, "disable");
		SettingContext next = TestSupport.storeAppContext(context, "B", "b.pkg", null, null, null, null,
				null, null, null, "volume_music_3");
		sm.settingFromContextDto(prev);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

		// B leaves Wi-Fi alone, so Wi-Fi is restored to on, and B's music value of 3 is applied.
		assertEquals(List.of("Wi-Fi -> On", "Music volume -> 3"), texts(sm.switchFromContextDto(context, prev, next)));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		sm.restoreFromSharedPreference(next);
		// The switch recorded the user's 7 as the value to put back under B, not the snapshot's
		// 10.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * Turns diffs into "name -> value" strings so whole lists can be compared in order.
	 */
	private static List<String> texts(List<SettingDiff> diffs) {
		List<String> out = new ArrayList<String>();
		for (SettingDiff d : diffs) {
			out.add(d.name() + " -> " + d.value());
		}
		return out;
	}
}
