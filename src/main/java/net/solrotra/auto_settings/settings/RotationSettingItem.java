/*
 * Manages screen rotation as one of three keys taken from the menu configuration: auto, portrait
 * and landscape. Auto maps to Settings.System.ACCELEROMETER_ROTATION = 1. With that off, portrait
 * relies on the system setting alone. Landscape is forced by adding an empty full-screen system
 * overlay View whose layout params request landscape orientation. A callable registered with
 * DetectService removes that overlay once auto rotation is on again. The public entry points go
 * through createDiff, and stored values in the enableKey/disableKey or int form are translated to
 * the three keys before comparing.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.concurrent.Callable;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.service.DetectService;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class RotationSettingItem extends SettingItem {

  private final String              autoKey;
  private final String              portraitKey;
  private final String              landscapeKey;
  private final WindowManager       windowManager;
  private final View                orientationView;
  private final WindowManager.LayoutParams layoutParams;

  public RotationSettingItem(final Context context) {
    super(context, R.string.setting_rotation_key);
    // Entries 1 to 3 are taken as the auto, portrait and landscape keys, so the configured array
    // needs at least four entries.
    String[] keys = cResources.configMenuKeys.get(settingKey);
    autoKey = keys[1];
    portraitKey = keys[2];
    landscapeKey = keys[3];

    // One View and one params object are reused for every forced orientation; removing before
    // adding keeps at most one overlay attached.
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    orientationView = new View(context);
    // The view is a full-screen system overlay, and its screenOrientation field, set before adding
    // it, is what forces the landscape orientation.
    layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

    // drop the forced orientation once auto rotation is switched back on
    DetectService.addCallableFunction(checkAutoRotationConfig);
  }

  /**
   * Invoked through DetectService; if ACCELEROMETER_ROTATION is missing, getInt throws
   * SettingNotFoundException out of call().
   */
  private final Callable<Void> checkAutoRotationConfig = new Callable<Void>() {
    @Override
    public Void call() throws Exception {
      if (Settings.System.getInt(cResolver, Settings.System.ACCELEROMETER_ROTATION) == 1) {
        removeForceOrientation();
      }
      return null;
    }
  };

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
    return createDiff(getRotationFromSP(), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndSP() {
    return createDiff(getRotationFromSP(), false);
  }

  @Override
  public void saveCurrentSettingToSP(final SharedPreferences.Editor editor) {
    editor.putString(settingKey, getCurrentRotation());
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    return getCurrentRotation().equals(dto.getSetting(settingKey));
  }

  private String getRotationFromSP() {
    String result;

    // A value stored as an int makes getString throw, so the int is read instead: 1 becomes
    // autoKey, any other stored int portraitKey, and the -128 sentinel, meaning no entry, falls
    // back to the live rotation.
    try {
    // 1.5 -> 1.6 compatibility
      result = sp.getString(settingKey, getCurrentRotation());
    }
    catch(final Exception e) {
      int oldResult = sp.getInt(settingKey, -128);
      if (oldResult == -128) {
        result = getCurrentRotation();
      }
      else if (oldResult == 1) {
        result = autoKey;
      }
      else {
        result = portraitKey;
      }
    }

    // String values are mapped too: enableKey becomes autoKey and disableKey becomes portraitKey.
    return compatibility_1_5_to_1_6(result);
  }

  private String getCurrentRotation() {
    // Defaults to autoKey, which is also what is returned when the rotation setting is missing.
    String result = autoKey;

    try {
      final int rotAsInt = Settings.System.getInt(cResolver, Settings.System.ACCELEROMETER_ROTATION);
      if (rotAsInt == 1) result = autoKey;
      else {
        // With auto rotation off, the configuration's orientation decides; an orientation that is
        // neither portrait nor landscape keeps the autoKey default.
        Configuration config = res.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) result = portraitKey;
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) result = landscapeKey;
      }
    }
    catch (final SettingNotFoundException e) {
      Util.Log("rotation is not supported this device!!");
      e.printStackTrace();
    }
    return result;
  }

  private void setRotation(final String key) {
    if (autoKey.equals(key)) {
      // The overlay is removed first so it no longer forces landscape once auto rotation is
      // enabled.
      removeForceOrientation();
      Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
    }
    else {
      Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
      // Portrait only drops any landscape overlay and leaves rotation off; no portrait overlay is
      // added.
      if (portraitKey.equals(key)) removeForceOrientation();
      if (landscapeKey.equals(key)) setForceOrientationLandscape();
    }
  }

  private SettingDiff createDiff(final String newVal, final boolean doUpdate) {
    String curVal = getCurrentRotation();
    // Translating before the comparison means a stored enableKey counts as autoKey, so it yields
    // no diff when auto rotation is already on.
    String newKey =  compatibility_1_5_to_1_6(newVal);

    SettingDiff diff = null;

    if (!newKey.equals(curVal) && !newKey.equals(remainKey)) {
      if (doUpdate) setRotation(newKey);

      String name = cResources.titleValues.get(settingKey);
      String value = cResources.getMenuItemValue(settingKey, newKey);
      diff = new SettingDiff(name, value);
    }
    return diff;
  }

  private void removeForceOrientation() {
    try {
      // removeView throws when the view is not attached, which is the usual case when no
      // orientation is forced, so the exception is only logged.
      windowManager.removeView(orientationView);
    }
    catch (final Exception e) {
      Util.Log("" + e.getMessage());
    }
  }

  private void setForceOrientationLandscape() {
      // The orientation is set on the shared params, and the old view is removed before it is
      // re-added, because adding a view that is already attached fails.
      layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      try {
          windowManager.removeView(orientationView);
      }
      catch (final Exception e) {
          Util.Log("" + e.getMessage());
      }
    windowManager.addView(orientationView, layoutParams);
  }

  private void setForceOrientationPortrait() {
    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    try {
      windowManager.removeView(orientationView);
    }
    catch (final Exception e) {
      Util.Log("" + e.getMessage());
    }
    windowManager.addView(orientationView, layoutParams);
  }


  private final String compatibility_1_5_to_1_6(final String oldValue) {
    String newVal = oldValue;
    // Example: enableKey gives autoKey, disableKey gives portraitKey, and any other key, including
    // remainKey, passes through unchanged.
    if (oldValue.equals(enableKey)) newVal = autoKey;
    else if (oldValue.equals(disableKey)) newVal = portraitKey;

    return newVal;
  }

}
