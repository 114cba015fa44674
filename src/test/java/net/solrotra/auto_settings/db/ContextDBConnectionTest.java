/*
 * Checks that opening an older Context.db upgrades its schema without losing rows. Each test
 * writes the old table with raw SQL, stamps an old version number and closes the file. It then
 * reads the rows through ContextUtil, which opens the database with the app's own connection and
 * triggers the upgrade.
 */
package net.solrotra.auto_settings.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.solrotra.auto_settings.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextDBConnectionTest {

	@Test
	public void versionTwoDatabaseUpgradesAndKeepsItsRows() {
		Context context = TestSupport.reset();
		// Opens the file directly, bypassing the app's connection, so the old schema exists before
		// the app first opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Context.db"), null);
		db.execSQL("CREATE TABLE Context (app_id TEXT PRIMARY KEY, app_name TEXT, app_icon BLOB, enable TEXT,"
				+ " MOBILE_DATA TEXT, WIFI_ON TEXT, GPS_ON TEXT, BLUETOOTH_ON TEXT, ACCELEROMETER_ROTATION TEXT,"
				+ " SCREEN_OFF_TIMEOUT TEXT, SCREEN_BRIGHTNESS TEXT, VOLUME_MUSIC TEXT)");
		db.execSQL("INSERT INTO Context VALUES ('a.pkg', 'A', NULL, 'enable', 'enable', 'disable', 'remain',"
				+ " 'enable', 'rotation_auto', 'timeout_30s', 'brightness_50', 'volume_music_5')");
		db.execSQL("INSERT INTO Context VALUES ('b.pkg', 'B', NULL, 'disable', 'remain', 'remain', 'remain',"
				+ " 'remain', 'remain', 'remain', 'remain', 'remain')");
		// The stored version tells the app's helper to upgrade from version 2.
		db.setVersion(2);
		// Closing the database writes the rows and the version to the file before the app reopens
		// it.
		db.close();

		SettingContext a = ContextUtil.findAppContextFromDB(context, "a.pkg");
		SettingContext b = ContextUtil.findAppContextFromDB(context, "b.pkg");

		assertEquals("A", a.name);
		assertEquals("enable", a.enable);
		// The array follows the column order MOBILE_DATA through VOLUME_MUSIC, and every value
		// comes back unchanged.
		assertEquals("[enable, disable, remain, enable, rotation_auto, timeout_30s, brightness_50, volume_music_5]",
				java.util.Arrays.toString(a.getSettingsAsArray()));
		assertEquals("B", b.name);
		assertEquals("disable", b.enable);
		// Even an all-"remain" row survives the upgrade.
		assertEquals("remain", b.getSetting("VOLUME_MUSIC"));
	}

	@Test
	public void versionOneDatabaseGetsTheMobileDataColumnAndKeepsItsRows() {
		Context context = TestSupport.reset();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Context.db"), null);
		// The version 1 table has no MOBILE_DATA column.
		db.execSQL("CREATE TABLE Context (app_id TEXT PRIMARY KEY, app_name TEXT, app_icon BLOB, enable TEXT,"
				+ " WIFI_ON TEXT, GPS_ON TEXT, BLUETOOTH_ON TEXT, ACCELEROMETER_ROTATION TEXT,"
				+ " SCREEN_OFF_TIMEOUT TEXT, SCREEN_BRIGHTNESS TEXT, VOLUME_MUSIC TEXT)");
		db.execSQL("INSERT INTO Context VALUES ('a.pkg', 'A', NULL, 'enable', 'disable', 'remain',"
				+ " 'enable', 'rotation_auto', 'timeout_30s', 'brightness_50', 'volume_music_5')");
		db.setVersion(1);
		db.close();

		SettingContext a = ContextUtil.findAppContextFromDB(context, "a.pkg");

		assertEquals("A", a.name);
		// The added MOBILE_DATA slot reads "remain", and the seven old values follow it in their
		// original order.
		assertEquals("[remain, disable, remain, enable, rotation_auto, timeout_30s, brightness_50, volume_music_5]",
				java.util.Arrays.toString(a.getSettingsAsArray()));
	}
}
