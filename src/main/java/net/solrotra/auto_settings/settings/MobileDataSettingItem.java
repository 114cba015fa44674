/*
 * Reads and switches mobile data through getMobileDataEnabled and setMobileDataEnabled, which are
 * reached by reflection on the object in ConnectivityManager's private mService field. The
 * constructor performs the lookup once and keeps the object and both methods in fields. If a
 * lookup step fails, the fields it would have set stay null. After that, reads report disabled,
 * and a write fails inside setMobileData, where the exception is caught and printed. The public
 * entry points share createDiff, choosing a target from a SettingContext or SharedPreferences and
 * applying it only when doUpdate is true.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class MobileDataSettingItem extends SettingItem {

  /**
   * Null when the lookup failed at or before this method; getMobileDataEnable then reports
   * disabled without invoking anything.
   */
  private Method getMobileDataEnabledMethod = null;
  private Method setMobileDataEnabledMethod = null;
  /**
   * Target object for both reflected invocations, read from the mService field of the system
   * ConnectivityManager.
   */
  private Object iConnectivityManager = null;


  public MobileDataSettingItem(final Context context) {
    super(context, R.string.setting_mobiledata_key);
    initReflections(context);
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
    return createDiff(getMobileDataFromSP(), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndSP() {
    return createDiff(getMobileDataFromSP(), false);
  }

  @Override
  public void saveCurrentSettingToSP(final SharedPreferences.Editor editor) {
    editor.putString(settingKey, getMobileDataEnableAsKey());
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    return getMobileDataEnableAsKey().equals(dto.getSetting(settingKey));
  }

  private String getMobileDataFromSP() {
    // Defaults to the live state, so with nothing saved a restore yields no diff.
    return sp.getString(settingKey, getMobileDataEnable() ? enableKey : disableKey);
  }

  private void setMobileData(final String key) {
    try {
      // Any key other than enableKey turns data off; createDiff has already filtered out remainKey
      // and the current value.
      setMobileDataEnable(enableKey.equals(key));
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  private String getMobileDataEnableAsKey() {
    return getMobileDataEnable() ? enableKey : disableKey;
  }

  private SettingDiff createDiff(String newValue, final boolean doUpdate) {
    final String curVal = getMobileDataEnableAsKey();

    SettingDiff diff = null;

    // Nothing to change when the target is remainKey or already matches the current key, and then
    // null is returned.
    if (!newValue.equals(remainKey) && !newValue.equals(curVal)) {
      if (doUpdate) setMobileData(newValue);

      String name = cResources.titleValues.get(settingKey);
      String value = cResources.getMenuItemValue(settingKey, newValue);
      diff = new SettingDiff(name, value);
    }
    return diff;
  }

  /**
   * Mobile Data Management Methods
   */
  private boolean getMobileDataEnable() {
    boolean enabled = false;
    if (getMobileDataEnabledMethod != null) {
      boolean result = false;
      try {
        // The cast result is unboxed into a primitive, so a null return throws here; that and any
        // reflection error are caught below, leaving false.
        result = (Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager);
      }
      catch (final Exception e) {
        Util.Log("Mobile data is not Supported.");
      }
      enabled = Boolean.TRUE.equals(result);
    }
    return enabled;
  }

  private void setMobileDataEnable(final boolean enabled) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
  }

  private void initReflections(final Context context) {
    try {
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Class.forName on the runtime class name gives the concrete manager class, whose declared
        // mService field is read.
        Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
        // setAccessible lets the private field, and below the private methods, be read and invoked
        // from this class.
        iConnectivityManagerField.setAccessible(true);
        iConnectivityManager = iConnectivityManagerField.get(conman);
        Class<?> conmanClass = Class.forName(iConnectivityManager.getClass().getName());
        // Boolean.TYPE selects the overload taking a primitive boolean, matching the single
        // argument passed in setMobileDataEnable.
        setMobileDataEnabledMethod = conmanClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);
        getMobileDataEnabledMethod = conmanClass.getDeclaredMethod("getMobileDataEnabled");
        getMobileDataEnabledMethod.setAccessible(true);
    } catch (Exception e) {
      Util.Log("Mobile data is not Supported.");
    }
  }

}
