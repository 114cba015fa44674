/*
 * Lazily creates and hands out a single DAO instance bound to the Context.db database file, which
 * shares all of its query logic with ContextDao.
 */
package net.solrotra.auto_settings.db;

import android.content.Context;

class AppContextDao extends ContextDao {
	public static final String      APP_CONTEXT_DB_NAME = "Context.db";
	
	private static AppContextDao      self = null;
	
	public static final AppContextDao getInstance(Context context) {
		if(self == null) {
			self = new AppContextDao(context);
		}
		return self;
	}
	private AppContextDao(Context context) {
		super(context, APP_CONTEXT_DB_NAME);
	}
}
