/*
 * Detects and changes whether the GPS location provider is allowed, mapping the state to enableKey
 * or disableKey. It does this by searching the allowed-providers string from Settings.Secure for
 * "gps". Every public entry point goes through createDiff, which takes a target from a
 * SettingContext or from SharedPreferences and, when doUpdate is true, calls setGPS.
 * saveCurrentSettingToSP writes the current key so that restoreFromSP can return to it later. On
 * SDK 8 and below, setGPS toggles GPS with a broadcast; on newer versions it opens the location
 * settings screen and shows a toast asking the user to make the change.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings_free.R;

final class GPSSettingItem extends SettingItem {

  public GPSSettingItem(final Context context) {
    super(context, R.string.setting_gps_key);
  }

  @Override
  public SettingDiff setFromContextDto(final SettingContext dto) {
    return createDiff(dto.getSetting(settingKey), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndContextDto(final SettingContext dto) {
    return createDiff(dto.getSetting(settingKey), false);
  }

  @Override
  public SettingDiff restoreFromSP() {
    return createDiff(getGPSFromSP(), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndSP() {
    return createDiff(getGPSFromSP(), false);
  }

  @Override
  public void saveCurrentSettingToSP(final SharedPreferences.Editor editor) {
    editor.putString(settingKey, getCurrentGPS());
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    return getCurrentGPS().equals(dto.getSetting(settingKey));
  }

  private String getGPSFromSP() {
    return sp.getString(settingKey, getCurrentGPS());
  }

  private String getCurrentGPS() {
    // Substring match on the provider list: a string such as "network,gps" gives enableKey, and
    // one without "gps" gives disableKey.
    return Settings.Secure.getString(cResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED).indexOf("gps", 0) >= 0 ? enableKey : disableKey;
  }

  private void setGPS(final String key) {
    final int sdkInt = Build.VERSION.SDK_INT;

    // The broadcast toggles rather than sets, so it is sent only when the current state differs
    // from the target; otherwise it would flip GPS away from the wanted value.
    if (sdkInt <= 8) { // toggle through the settings widget broadcast
      if (!getCurrentGPS().equals(key)) {
        final Uri uri = Uri.parse("custom:3");
        final Intent intent = new Intent().setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider").addCategory(Intent.CATEGORY_ALTERNATIVE).setData(uri);
        context.sendBroadcast(intent);
      }
    }
    else { // open the location settings screen for the user
      // Starting an activity from a context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

      // The toast is chosen from the state read now, before the user acts: if GPS is on the user
      // is asked to disable it, otherwise to enable it.
      final int toastId = (getCurrentGPS().equals(enableKey)) ? R.string.toast_gps_change_to_disable : R.string.toast_gps_change_to_enable;
      Toast.makeText(context, toastId, Toast.LENGTH_SHORT).show();
    }
  }

  private SettingDiff createDiff(final String newVal, final boolean doUpdate) {
    final String curVal = getCurrentGPS();

    SettingDiff diff = null;

    // update
    if (!newVal.equals(remainKey) && !newVal.equals(curVal)) {
      // On newer SDKs this only opens a screen, so the diff reports the requested value while the
      // actual change depends on the user.
      if (doUpdate) setGPS(newVal);
      // diffs message
      String name = cResources.titleValues.get(settingKey);
      String value = cResources.getMenuItemValue(settingKey, newVal);
      diff = new SettingDiff(name, value);
    }
    return diff;
  }

}
