/*
 * Reads, previews and applies the Bluetooth on/off state, expressed as the enableKey or disableKey
 * string. Each public entry point funnels into createDiff. Each one picks the target either from a
 * SettingContext or from SharedPreferences, and decides whether to switch the adapter or only
 * build the message. saveCurrentSettingToSP stores the live state under settingKey, which is where
 * restoreFromSP and diffFromCurrentAndSP read it back. A missing default adapter is reported as
 * disabled, and setting it does nothing.
 */
package net.solrotra.auto_settings.settings;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class BluetoothSettingItem extends SettingItem {

  /**
   * Null when the device has no Bluetooth adapter; getCurrentBluetooth and setBluetooth both check
   * for that before touching it.
   */
  final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

  public BluetoothSettingItem(final Context context) {
    super(context, R.string.setting_bluetooth_key);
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
    return createDiff(getBluetoothFromSP(), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndSP() {
    return createDiff(getBluetoothFromSP(), false);
  }

  @Override
  public void saveCurrentSettingToSP(final SharedPreferences.Editor editor) {
    editor.putString(settingKey, getCurrentBluetooth());
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    return getCurrentBluetooth().equals(dto.getSetting(settingKey));
  }

  private String getBluetoothFromSP() {
    // Falls back to the live state when nothing was saved, so a restore without an earlier save
    // compares the state to itself and yields no diff.
    return sp.getString(settingKey, getCurrentBluetooth());
  }

  private String getCurrentBluetooth() {
    return btAdapter == null ? disableKey : btAdapter.isEnabled() ? enableKey : disableKey;
  }

  private void setBluetooth(final String val) {
    if (btAdapter != null) {
      // A value matching neither key, such as remainKey, leaves the adapter untouched.
      if (enableKey.equals(val)) btAdapter.enable();
      if (disableKey.equals(val)) btAdapter.disable();
    }
  }

  private SettingDiff createDiff(String newValue, final boolean doUpdate) {
    String curVal = getCurrentBluetooth();
    Util.Log("newVal[bt]:" + newValue);

    // Stays null when the target equals the current state or is remainKey; a null return means
    // nothing changed.
    SettingDiff diff = null;

    // update
    if (!newValue.equals(curVal) && !newValue.equals(remainKey)) {
      // apply setting
      if (doUpdate) {
        // With doUpdate false the diff is still built, so callers can preview the change without
        // switching the radio.
        setBluetooth(newValue);
      }
      // create diff message
      String name = cResources.titleValues.get(settingKey);
      String value = cResources.getMenuItemValue(settingKey, newValue);
      diff = new SettingDiff(name, value);
    }
    return diff;
  }

}
