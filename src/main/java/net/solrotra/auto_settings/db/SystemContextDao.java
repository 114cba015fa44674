/*
 * Lazily creates and hands out a single DAO bound to the SystemContext.db file, so system entries
 * are stored apart from app entries.
 */
package net.solrotra.auto_settings.db;

import android.content.Context;

class SystemContextDao extends ContextDao {
	public static final String      SYSTEM_CONTEXT_DB_NAME = "SystemContext.db";
	
	private static SystemContextDao self = null;
	
	public static final SystemContextDao getInstance(Context context) {
		if(self == null) {
			self = new SystemContextDao(context);
		}
		return self;
	}
	private SystemContextDao(Context context) {
		super(context, SYSTEM_CONTEXT_DB_NAME);
	}
}
