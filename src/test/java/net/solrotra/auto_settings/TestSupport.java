/*
 * Shared Robolectric helpers for the app's tests. A test first calls reset, which returns the
 * application Context that the other helpers take. With that Context it seeds stored contexts or a
 * fake launcher app, drives list views, and waits for asynchronous work. The UI helpers flush the
 * main looper after each event so that posted work has run before the test asserts. waitFor polls
 * the same looper while giving background threads time to run.
 */
package net.solrotra.auto_settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.service.DetectService;
import net.solrotra.auto_settings_free.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The app keeps its databases, setting items and system list in static singletons that hold the
 * first Context; Robolectric gives every test a new application, so each test starts by dropping
 * them.
 */
public final class TestSupport {

	/**
	 * Only static helpers, so there are no instances.
	 */
	private TestSupport() {
	}

	/**
	 * Must run before the test touches any app code. Otherwise a singleton rebuilt earlier would
	 * still point at the previous test's application. Returns the application for the other
	 * helpers.
	 */
	public static Context reset() {
		clear("net.solrotra.auto_settings.db.AppContextDao", "self");
		clear("net.solrotra.auto_settings.db.SystemContextDao", "self");
		clear("net.solrotra.auto_settings.db.ContextDBConnection", "_context");
		clear("net.solrotra.auto_settings.db.SettingContext", "rManager");
		clear("net.solrotra.auto_settings.settings.SettingManager", "self");
		clear("net.solrotra.auto_settings.ui.context_list.context_item.ContextItemUtil", "items");
		clear("net.solrotra.auto_settings.ui.context_edit.ConfigItemGenerator", "items");
		DetectService.clearCallbackFunctions();
		// A device has these settings; Robolectric starts without them. Wi-Fi is on, music at 10.
		Context context = RuntimeEnvironment.getApplication();
		// A value of 1 turns auto-rotate on.
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// A value of 1 is Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		// This is on the 0 to 255 brightness scale.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		return context;
	}

	/**
	 * Nulls a static field by name so that the app lazily creates it again. A renamed or missing
	 * class or field fails the test with an AssertionError, so stale state can't slip through
	 * unnoticed.
	 */
	private static void clear(String className, String fieldName) {
		try {
			Field field = Class.forName(className).getDeclaredField(fieldName);
			field.setAccessible(true);
			// The first argument is null because the field is static.
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		// Runs the tasks now due on the main looper, which is where Robolectric delivers
		// broadcasts, clicks and posted runnables.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(ListView list, int pos) {
		// Builds a fresh row view for the position and passes the position as the id as well. The
		// list's click listener therefore sees pos for both.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	public static void longPress(ListView list, int pos) {
		// Calls the listener directly with a null view, so the listener must not use its view
		// argument. If no long-click listener is set, this throws a NullPointerException.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		idle();
	}

	/** Runs the main looper until the condition holds; background threads get time between runs. */
	public static void waitFor(BooleanSupplier condition) {
		// Runs at most 200 rounds with a 25 ms sleep each, which gives about 5 seconds plus looper
		// time before giving up.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checks once more after the loop, so a condition that became true during the last sleep
		// still passes. Otherwise the test fails here.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Stores an app context with the given settings, in setting_keys order (null leaves "remain").
	 */
	public static SettingContext storeAppContext(Context context, String name, String id, String... settings) {
		// Starts from a blank context with the app's own launcher icon, then overlays the given
		// settings.
		SettingContext dto = withSettings(context, ContextUtil.createBlankContext(context, name, id, R.drawable.ic_launcher_free), settings);
		ContextUtil.writeToAppContextDB(context, dto);
		return dto;
	}

	public static SettingContext storeSystemContext(Context context, int keyRes, String... settings) {
		// A system context uses its key string as both its name and its id.
		String id = context.getString(keyRes);
		SettingContext dto = withSettings(context, ContextUtil.createBlankContext(context, id, id, R.drawable.ic_launcher_free), settings);
		ContextUtil.writeToSystemContextDB(context, dto);
		return dto;
	}

	/**
	 * Argument i replaces slot i of the full settings array, and slots past the last argument keep
	 * their blank value. For example, (null, "disable") changes only the second slot, which
	 * SettingManagerTest shows is Wi-Fi. Passing more arguments than there are slots throws an
	 * ArrayIndexOutOfBoundsException.
	 */
	private static SettingContext withSettings(Context context, SettingContext dto, String... settings) {
		String[] all = dto.getSettingsAsArray();
		for (int i = 0; i < settings.length; i++) {
			if (settings[i] != null) {
				all[i] = settings[i];
			}
		}
		dto.setSettingsFromArray(all);
		return dto;
	}

	/** Installs a launcher app whose icons are bitmaps, as ContextUtil expects. */
	public static void installLauncherApp(Context context, String label, String packageName) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = packageName;
		pkg.applicationInfo.nonLocalizedLabel = label;
		// Icon id 1 only links this package to the drawable registered below, so both numbers must
		// match.
		pkg.applicationInfo.icon = 1;
		pm.installPackage(pkg);
		// Registers an 8×8 ARGB bitmap as that icon.
		pm.addDrawableResolution(packageName, 1,
				new BitmapDrawable(context.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.packageName = packageName;
		info.activityInfo.applicationInfo = pkg.applicationInfo;
		info.nonLocalizedLabel = label;
		info.icon = 1;
		// Registered for the MAIN/LAUNCHER intent, so a query for launcher activities returns this
		// entry.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
	}
}
