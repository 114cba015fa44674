/*
 * Holds the shared state for one system setting that a scene can control, and declares the
 * operations the manager calls on each item. The constructor resolves the resources, content
 * resolver, resource manager, the enable/disable/remain keys and the default shared preferences.
 * It also sets settingKey from the given string resource. Subclasses implement applying or
 * previewing a scene and restoring or previewing from preferences, each returning a diff or null,
 * plus saving and the remain and same-as-current checks the manager combines.
 */
package net.solrotra.auto_settings.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.resource.ResourceManager;
import net.solrotra.auto_settings_free.R;

abstract class SettingItem {
	protected final Context		context;
	protected final Resources		res		;
	protected final ContentResolver cResolver;
	protected final ResourceManager cResources;
	protected final String			enableKey;
	protected final String			disableKey;
	protected final String			remainKey;
	protected final String			previousValueText;
	protected final SharedPreferences	sp;
	protected final String settingKey;

	/**
	 * The text of titleKeyRes becomes settingKey, which is used both to read this setting from a
	 * scene and as its shared-preference key.
	 */
	public SettingItem(Context context, int titleKeyRes) {
		this.context =context;
		res = context.getResources();
		cResolver = context.getContentResolver();
		cResources = ResourceManager.getInstance(context);
		enableKey = res.getString(R.string.general_enable_key);
		disableKey = res.getString(R.string.general_disable_key);
		remainKey = res.getString(R.string.general_remain_key);
		previousValueText = res.getString(R.string.toast_setting_restored);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		settingKey = res.getString(titleKeyRes);
	}
	
	/**
	 * シーンDTOからシステム設定の変更
	 * 
	 * @param dto
	 *            シーンDTO
	 */
	public abstract SettingDiff setFromContextDto(SettingContext dto);

	/**
	 * 現在の設定とシーンDTOとの差分を取得
	 * 
	 * @param dto
	 *            シーンDTO
	 * @return 現在の設定とdtoとの差分
	 */
	public abstract SettingDiff diffFromCurrentAndContextDto(SettingContext dto);

	/**
	 * Shared PreferenceからシステムMODEの復元 SharedPreferenceから読み出した値と現在のシステムMODEを比べ、
	 * 異なっていた場合、システムMODEを変更し、変更を行った項目にどう変更したかの差分を加える
	 */
	public abstract SettingDiff restoreFromSP();

	/**
	 * Compares the saved preference value with the live setting and returns the resulting diff
	 * without changing the system.
	 */
	public abstract SettingDiff diffFromCurrentAndSP();

	/**
	 * Writes only into the caller's editor; nothing persists until the caller commits it.
	 */
	public abstract void saveCurrentSettingToSP(SharedPreferences.Editor e);

	/**
	 * True when the scene's value for this setting is the remain key, meaning the scene leaves the
	 * setting untouched.
	 */
	public abstract boolean isRemain(SettingContext dto);

	/**
	 * True when the live system value already equals the value the scene asks for.
	 */
	public abstract boolean isSameSettingAsCurrent(SettingContext dto);

}
