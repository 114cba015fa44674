/*
 * Static helpers shared across the app, most of them reading or writing the default
 * SharedPreferences under keys taken from string resources. Starting and stopping DetectService go
 * through here so that the running flags in preferences are written before the service call. The
 * previously launched app is kept as a serialized LaunchedApp string and rebuilt on read. Update
 * detection compares the installed version code with one stored by saveCurrentAppVersionCode.
 * Dialogs and toasts report the full version, the change log and applied setting changes.
 */
package net.solrotra.auto_settings.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

import net.solrotra.auto_settings.detector.LaunchedApp;
import net.solrotra.auto_settings.service.DetectService;
import net.solrotra.auto_settings.settings.SettingDiff;
import net.solrotra.auto_settings_free.R;

final public class Util {
	public static final String		TAG 	= "AutoSettings";
	public static final boolean	isDebug 	= false;
	public static final boolean	isFree	= true;

	public static void Log(String s) {
	}

	// An unset key reads as defaultValue
	public static final boolean getSPBoolean(final Context context,final int resId, boolean defaultValue) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return (sp.getBoolean(context.getString(resId), defaultValue));
	}

	/**
	 * Writes synchronously with commit, so a later getSPBoolean on the same key sees the new
	 * value.
	 */
	public static final void setSPBoolean(final Context context,final int resId, boolean value) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor et = sp.edit();
		final String key = context.getString(resId);
		et.putBoolean(key, value);
		et.commit();
	}

	public static final void startDetectService(Context context) {
		Intent it = new Intent(context, DetectService.class);
		// The flag is stored before startService is called, so detectServiceIsRunning already
		// reports true while the start request is still pending.
		setDetectServiceIsRunningStateToSP(context, true);
		context.startService(it);
	}

	public static final void stopDetectService(Context context) {
		Intent it = new Intent(context, DetectService.class);
		setDetectServiceIsRunningStateToSP(context, false);
		context.stopService(it);
	}

	/**
	 * Both keys always get the same value, so starting also sets the app-launch check flag and
	 * stopping clears it.
	 */
	private static final void setDetectServiceIsRunningStateToSP(final Context context, final boolean isRepeating) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor et = sp.edit();
		et.putBoolean(context.getString(R.string.detect_service_is_running_key), isRepeating);
		et.putBoolean(context.getString(R.string.state_should_be_checked_app_launching), isRepeating);
		et.commit();
	}


	/**
	 * Reads only the stored flag, false when never written; it does not ask the system whether the
	 * service is actually alive.
	 */
	public static final boolean detectServiceIsRunning(final Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(context.getString(R.string.detect_service_is_running_key), false);
	}

	public static final LaunchedApp getPreviousLaunchedApp(Context context) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When nothing is stored, the default is a serialized empty LaunchedApp, so parsing still
		// has input to work on.
		final String src = sp.getString(context.getString(R.string.previouse_launched_app), new LaunchedApp().serialize());
		final LaunchedApp app = LaunchedApp.parseFromString(src);
		// A null from parsing becomes a fresh LaunchedApp, so callers never receive null.
		return app == null ? new LaunchedApp() : app;
	}

	public static final void setPreviousLaunchedApp(Context context, final LaunchedApp app) {
		Util.Log("util_save_prev_app:"+ app.serialize());
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor e = sp.edit();
		// Stored as a string so getPreviousLaunchedApp can rebuild it with
		// LaunchedApp.parseFromString.
		e.putString(context.getString(R.string.previouse_launched_app),app.serialize());
		e.commit();
	}


	/**
	 * Opens the store page of the full app with an ACTION_VIEW intent.
	 */
	private static final void openMarketLink(final Context context) {
		context.startActivity(
				new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=net.solrotra.auto_settings")));
	}


	/**
	 * msgResID supplies the message; OK opens the store page, while Cancel only dismisses the
	 * dialog.
	 */
	public static final void openFullVerDialog(final Context context, final int msgResID) {
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher_full)
				.setTitle(R.string.open_market_dialog_title)
				.setMessage(msgResID)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						openMarketLink(context);
					}
				})
				.setNegativeButton(R.string.general_CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	public static final void openChangeLogDialog(Context context) {
		// The title is the change-log label, a newline, then "version" and the version name, which
		// may be empty if the lookup fails.
		String title = context.getString(R.string.update_change_log_msg) + "\nversion " + Util.getVersionName(context);
		StringBuffer sb = new StringBuffer();
		for (String m : context.getResources().getStringArray(R.array.update_change_log_msg)) {
			// Each entry is followed by a blank line, so entries A and B give "A\n\nB\n\n".
			sb.append(m + "\n\n");
		}
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher_free)
				.setTitle(title)
				.setMessage(sb.toString())
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
	}

	/**
	 * Returns an empty string when the package lookup throws.
	 */
	public static final String getVersionName(Context context) {
		String ver = "";
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}

	public static final String getAppName(final Context context) {
		return context.getString(R.string.app_name);
	}

	/**
	 * The stored code defaults to 0, so before saveCurrentAppVersionCode has ever run, any version
	 * code above 0 counts as an update. With stored 3 and installed 4 the result is true, and with
	 * 4 and 4 it is false. A failed lookup returns false.
	 */
	public static final boolean isUpdate(final Context context) {
		boolean isUpdate = false;
		try {
			PackageInfo pi = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int newVC = pi.versionCode;
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			int oldVC = sp.getInt(context.getString(R.string.check_update_app),
					0);

			if (newVC > oldVC) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isUpdate;
	}

	/**
	 * Once this stores the current code, isUpdate returns false until a higher version code is
	 * installed.
	 */
	public static final void saveCurrentAppVersionCode(final Context context) {
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			final int newVC = pi.versionCode;
			final SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
			e.putInt(context.getString(R.string.check_update_app),newVC );
			e.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 設定変更をToastで表示させます
	 * @param context context
	 * @param changeList 　 変更のあった設定リスト
	 * @param header ヘッダに表示する文字列
	 */
	public static void showToast(final Context context, final List<SettingDiff> changeList, final String header) {
		// An unset key reads as false, so both toasts are off until turned on.
		boolean detailToast = getSPBoolean(context, R.string.pref_detail_toast_on_applied_key,false);
		boolean toast = getSPBoolean(context, R.string.pref_toast_on_applied_key,false);

		// An empty list shows nothing, whatever the preferences say.
		if (!changeList.isEmpty()) {
			if(toast){
				// The detail setting only matters when the plain toast setting is on; with detail
				// off, only the header is shown briefly.
				if (detailToast) {
					showDetailToast(context, changeList, header);
				} else {
					Toast.makeText(context, header, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 設定のセル結果を表示させる Toast を表示します。
	 * settings に含まれるパラメータを全て表示します
	 *
	 * @param context
	 * @param changeList Settingsの出力結果が入ったインスタンス
	 * @param header ヘッダーテキスト ex. 設定を変更しました
	 */
	private static void showDetailToast(final Context context, final List<SettingDiff> changeList,
			final String header) {

		// The header ends with a newline and each entry starts with one, leaving a blank line
		// after the header. Header "H" with diffs A=1 and B=2 gives "H\n\nA -> 1\nB -> 2".
		final StringBuffer sb = new StringBuffer(header + "\n");
		for (final SettingDiff p : changeList) {
			final String title = p.name();
			final String value = p.value();
			sb.append("\n" + title + " -> " + value);
			Util.Log(title + " -> " + value);
		}
		// Uses the long duration, unlike the short header-only toast in showToast.
		Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
	}

}
