/*
 * Gives package code insert, update, delete and read access to one context table, with the
 * database file chosen by the subclass. Each call opens the database from its helper and closes it
 * before returning, so no handle is held between calls.
 */
package net.solrotra.auto_settings.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

abstract class ContextDao {

	private ContextDBConnection connection = null;
	private Context             context    = null;

	protected ContextDao(Context context, String DBName) {
		this.context    = context;
		this.connection = ContextDBConnection.getInstance(context, DBName);
	}

	void insert(SettingContext dto) {
		ContentValues values = new ContentValues();
		// The DTO fills the values with its id, name, icon, enable flag and one entry per setting
		// key.
		dto.setContentValues(values);
		SQLiteDatabase db = this.connection.getWritableDatabase(); 
		// insertOrThrow fails on a duplicate app_id, because that column is the primary key.
		db.insertOrThrow(SettingContextSchema.TABLE_NAME, null, values);
		db.close();
	}

	void update(SettingContext dto) {
		ContentValues values = new ContentValues();
		dto.setContentValues(values);
		String where = SettingContextSchema.APP_ID+" = ?";
		SQLiteDatabase db = this.connection.getWritableDatabase();
		// Rows are matched by comparing the DTO's id with app_id, and no match leaves the table
		// unchanged.
		db.update(
			SettingContextSchema.TABLE_NAME, values, where, new String[]{ String.valueOf(dto.id) });
		db.close();
	}
	
	void delete(String app_id) {
		String where = SettingContextSchema.APP_ID +" = ?";
		SQLiteDatabase db = this.connection.getWritableDatabase();
		db.delete(SettingContextSchema.TABLE_NAME, where, new String[]{ String.valueOf(app_id) });
		db.close();
	}
	
	List<SettingContext> findAll() {
		List<SettingContext> result;
		SQLiteDatabase db = this.connection.getReadableDatabase();
		Cursor c = db.query(
			SettingContextSchema.TABLE_NAME,
			SettingContextSchema.getFORM(this.context),
			null, // where 
			null, // selectionArgs
			null, // groupBy
			null, // having
			SettingContextSchema.ORDER_BY_ID);
		// The cursor columns follow getFORM, which is the order cursorToList reads them in.
		result = SettingContext.cursorToList(c, this.context);
		c.close();
		db.close();
		return result;
	}
	SettingContext findContext(String app_id) {
		SettingContext result = null;
		String where = SettingContextSchema.APP_ID + " = ?";
		SQLiteDatabase db = this.connection.getReadableDatabase();
		Cursor c = db.query(
			SettingContextSchema.TABLE_NAME,
			SettingContextSchema.getFORM(this.context),
			where, // where 
			new String[]{ String.valueOf(app_id) }, // selectionArgs
			null, // groupBy
			null, // having
			SettingContextSchema.ORDER_BY_ID);
		List<SettingContext> resultList = SettingContext.cursorToList(c, this.context);
		c.close();
		db.close();
		// Returns null when no row has the given id.
		if(resultList.size() != 0) {
			result = resultList.get(0);
		}
		return result;
	}
}
