/*
 * Opens and versions the SQLite file for a context table whose setting columns come from the
 * ResourceManager title keys. onCreate builds the full table with four fixed columns plus one TEXT
 * column per key, and onUpgrade migrates older files one step at a time. The first Context passed
 * to getInstance is kept in a static field and reused by onCreate and by both upgrade steps, so
 * getInstance must run before any of them.
 */
package net.solrotra.auto_settings.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.solrotra.auto_settings.resource.ResourceManager;
import net.solrotra.auto_settings_free.R;

class ContextDBConnection extends SQLiteOpenHelper {
	public static final int DB_VERSION = 3;
	
	/**
	 * Returns a new helper on every call, but only the first call's Context is remembered.
	 */
	static ContextDBConnection getInstance(Context context, String DBName) {
		if(_context == null) {
		  _context = context;
		}
		return new ContextDBConnection(context, DBName);
	}
	private static Context _context = null;
	
	private ContextDBConnection(Context context, String DBName) {
		super(context, DBName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// 完全なDDL
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(SettingContextSchema.TABLE_NAME + " (");
		sql.append(SettingContextSchema.APP_ID + " TEXT PRIMARY KEY,");
		sql.append(SettingContextSchema.APP_NAME + " TEXT,");
		sql.append(SettingContextSchema.APP_ICON + " BLOB,");
		sql.append(SettingContextSchema.ENABLE + " TEXT");
		
		// add setting column
		ResourceManager rm = ResourceManager.getInstance(_context);
		// Each title key becomes a TEXT column, in the same order that ResourceManager lists the
		// keys, and the read and write code relies on that order.
		for(String key: rm.titleKeys) {
			sql.append(", "+ key+ " TEXT");
		}
		sql.append(")");
		db.execSQL(sql.toString());

	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: upgrading from version 1 adds the mobile data column and then
		// rebuilds the table, while upgrading from version 2 runs only the rebuild.
		if(oldVersion < 2) {
			addMobileDataColumnOnUpgrade(db);
		}
		if(oldVersion < 3) {
			renameColumn(db);
		}
	}
	private void addMobileDataColumnOnUpgrade(SQLiteDatabase db) {
		
		String mdKey = _context.getString(R.string.setting_mobiledata_key);
		String sql = "ALTER TABLE Context ADD COLUMN "+ mdKey + " TEXT  AFTER "+ SettingContextSchema.ENABLE;
		db.execSQL(sql);
	}
	
	/**
	 * Rebuilds the table in four steps: copy the rows into a temporary table, drop the original,
	 * recreate it through onCreate, then copy the rows back so the columns follow the current key
	 * list.
	 */
	private void renameColumn(SQLiteDatabase db) {
		ResourceManager rm = ResourceManager.getInstance(_context);
		
		StringBuilder tmpSql = new StringBuilder();
		tmpSql.append("CREATE TEMPORARY TABLE ");
		tmpSql.append("tmp_"+ SettingContextSchema.TABLE_NAME + " (");
		tmpSql.append(SettingContextSchema.APP_ID +" TEXT PRIMARY KEY,");
		tmpSql.append(SettingContextSchema.APP_NAME + " TEXT,");
		tmpSql.append(SettingContextSchema.APP_ICON + " BLOB,");
		tmpSql.append(SettingContextSchema.ENABLE + " TEXT");

		// add setting column
		for(String key: rm.titleKeys) {
			tmpSql.append(", "+ key+ " TEXT");
		}
		tmpSql.append(")");
		db.execSQL(tmpSql.toString());

		StringBuilder tmpSql1 = new StringBuilder();
		tmpSql1.append("INSERT INTO ");
		tmpSql1.append("tmp_"+ SettingContextSchema.TABLE_NAME + " SELECT ");
		tmpSql1.append(SettingContextSchema.APP_ID + ",");
		tmpSql1.append(SettingContextSchema.APP_NAME + " ,");
		tmpSql1.append(SettingContextSchema.APP_ICON + " ,");
		tmpSql1.append(SettingContextSchema.ENABLE + ",");
		
		// These fixed legacy column names must give the same number of columns, in the same order,
		// as the temporary table defines after its four base columns.
		tmpSql1.append("MOBILE_DATA, ");
		tmpSql1.append("WIFI_ON, ");
		tmpSql1.append("GPS_ON, ");
		tmpSql1.append("BLUETOOTH_ON, ");
		tmpSql1.append("ACCELEROMETER_ROTATION, ");
		tmpSql1.append("SCREEN_OFF_TIMEOUT, ");
		tmpSql1.append("SCREEN_BRIGHTNESS, ");
		tmpSql1.append("VOLUME_MUSIC ");
		
		tmpSql1.append(" FROM ");
		tmpSql1.append(SettingContextSchema.TABLE_NAME);
		tmpSql1.append(";");
		db.execSQL(tmpSql1.toString());
		
		db.execSQL("DROP TABLE IF EXISTS "+ SettingContextSchema.TABLE_NAME+";");

		this.onCreate(db);

		StringBuilder tmpSql2 = new StringBuilder();
		tmpSql2.append("INSERT INTO ");
		tmpSql2.append(SettingContextSchema.TABLE_NAME	+ " SELECT ");
		tmpSql2.append(SettingContextSchema.APP_ID + ",");
		tmpSql2.append(SettingContextSchema.APP_NAME + " ,");
		tmpSql2.append(SettingContextSchema.APP_ICON + " ,");
		tmpSql2.append(SettingContextSchema.ENABLE);

		for(String key : rm.titleKeys) {
			tmpSql2.append(" , "+ key);
		}
		
		tmpSql2.append(" FROM ");
		tmpSql2.append("tmp_"+ SettingContextSchema.TABLE_NAME);
		tmpSql2.append(";");
		db.execSQL(tmpSql2.toString());
		
		
	}
}
