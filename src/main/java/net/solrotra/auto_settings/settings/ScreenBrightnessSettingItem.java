/*
 * Handles screen brightness as two system values: a mode, automatic or manual, and a manual level.
 * A context key equal to autoKey switches to automatic mode. Other keys are mapped by keyToVal to
 * a level from a fixed table and set manual mode; createDiffForApply handles this path. Saved
 * state is two ints under settingKey + "_mode" and settingKey + "_value". saveCurrentSettingToSP
 * writes them and createDiffForRestore replays them, writing both when doUpdate is true. Diff
 * messages show the level as a percentage, prefixed with the automatic-mode label where automatic
 * mode is involved.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

final class ScreenBrightnessSettingItem extends SettingItem {


  final String sbKey = res.getString(R.string.setting_brightness_key);
  /**
   * Mode and level are stored as two separate int entries whose names are derived from settingKey.
   */
  final String sbSPModeKey = settingKey + "_mode";
  final String sbSPValueKey = settingKey + "_value";
  final String autoKey = res.getString(R.string.brightness_mode_automatic_key);

  public ScreenBrightnessSettingItem(final Context context) {
    super(context, R.string.setting_brightness_key);
  }

  @Override
  public SettingDiff setFromContextDto(final SettingContext dto) {
    return createDiffForApply(dto.getSetting(settingKey), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndContextDto(final SettingContext dto) {
    return createDiffForApply(dto.getSetting(settingKey), false);
  }

  @Override
  public SettingDiff restoreFromSP() {
    int newMode = getBrightnessModeFromSP();
    int newValue = getBrightnessValueFromSP();
    return createDiffForRestore(newMode, newValue, true);
  }

  @Override
  public SettingDiff diffFromCurrentAndSP() {
    int newMode = getBrightnessModeFromSP();
    int newValue = getBrightnessValueFromSP();
    return createDiffForRestore(newMode, newValue, false);
  }

  @Override
  public void saveCurrentSettingToSP(final SharedPreferences.Editor editor) {
    setBrightnessModeToSP(editor);
    setBrightnessValueToSP(editor);
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    boolean same = true;
    // In automatic mode the match depends only on the key being autoKey, ignoring the level; in
    // manual mode the current level is compared with the key's mapped table value.
    if (getCurrentBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
      same = autoKey.equals(dto.getSetting(settingKey));
    } else {
      if (getCurrentBrightnessValue() != keyToVal(dto.getSetting(settingKey))) same = false;
    }

    return same;
  }


  private int getCurrentBrightnessMode() {
    // Returns 0 when the setting is missing, which equals SCREEN_BRIGHTNESS_MODE_MANUAL.
    int result = 0;
    try {
      result = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
    } catch (final SettingNotFoundException e) {
      Util.Log("screen brightness mode is not supported ? ");
      e.printStackTrace();
    }
    return result;
  }

  private void setBrightnessMode(final int mode) {
    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
  }

  private int getCurrentBrightnessValue() {
    int result = 0;
    try {
      result = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
    } catch (final SettingNotFoundException e) {
      Util.Log("screen brightness value is not supported ? ");
      e.printStackTrace();
    }
    return result;
  }

  private void setBrightnessValue(final int val) {
    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, val);
  }

  private int getBrightnessModeFromSP() {
    // Defaults to the live mode, so with nothing saved the restore compares the current state with
    // itself and gives no diff.
    return sp.getInt(sbSPModeKey, getCurrentBrightnessMode());
  }

  private void setBrightnessModeToSP(final SharedPreferences.Editor editor) {
    int mode = getCurrentBrightnessMode();
    editor.putInt(sbSPModeKey, mode);
  }

  private int getBrightnessValueFromSP() {
    return sp.getInt(sbSPValueKey, getCurrentBrightnessValue());
  }

  private void setBrightnessValueToSP(final SharedPreferences.Editor editor) {
    int val = getCurrentBrightnessValue();
    editor.putInt(sbSPValueKey, val);
  }

  private int keyToVal(final String keyString) {
    int result = -1;
    String[] settingKeys = res.getStringArray(R.array.brightness_keys);
    // Parallel to the brightness_keys array, so key i maps to settingVals[i]. The loop starts at
    // 2, so the first two keys are never matched, and any unmatched key yields -1. For example,
    // the key at index 4 gives 127.
    int[] settingVals = { -1, -1, 0, 63, 127, 191, 255 };
    for (int i = 2; i < settingKeys.length; i++) {
      if (settingKeys[i].equals(keyString)) {
        result = settingVals[i];
        break;
      }
    }
    return result;
  }

  private String valToMsg(final int val) {
    // Scales 0..255 to a percentage and truncates: 127 gives 128*100/255 = 50.19, shown as 50%;
    // 255 gives 100%; 0 gives 0%.
    int nVal = (int) ((val+1) * 100 /255.0f);
    return nVal + "%";
  }

  /*
   * write diff message if mode or value is changed.
   * merged brightness setting title
   */
  private SettingDiff createDiffForRestore(int newMode, int newValue, boolean doUpdate) {
    // The current mode and level are captured before any write, so the comparison below measures
    // what the restore changed.
    int cMod = getCurrentBrightnessMode();
    int cVal = getCurrentBrightnessValue();

    if (doUpdate) {
      setBrightnessMode(newMode);
      setBrightnessValue(newValue);
    }

    SettingDiff diff;

    if (cMod == newMode && cVal == newValue) {
      diff = null;
    } else {
      // create msg and key
      String msg = valToMsg(newValue);

      // The automatic label is added only when the mode changes to automatic; a level change alone
      // while already automatic shows only the percentage.
      if (cMod != newMode && newMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        // create auto diff msg
        msg = cResources.getMenuItemValue(sbKey, autoKey) + "(" + msg + ")";
      }

      String name = cResources.titleValues.get(sbKey);
      diff = new SettingDiff(name, msg);
    }

    return diff;
  }

  /*
   * write diff message if mode or value is changed.
   * merged brightness setting title.
   */
  private SettingDiff createDiffForApply(String newKey, boolean doUpdate) {

    SettingDiff diff = null;
    // msg stays null for remainKey, for an automatic target when already automatic, and for an
    // unchanged manual level; a null msg means no diff is returned.
    String msg = null;

    int cMod = getCurrentBrightnessMode();
    int cVal = getCurrentBrightnessValue();

    // create msg and key
    if (remainKey.equals(newKey)) {
    } else if (newKey.equals(autoKey)) {
      // Already automatic means no change, even if the level differs.
      if (cMod != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        // create auto diff msg
        msg = cResources.getMenuItemValue(sbKey, autoKey) + "(" + valToMsg(cVal) + ")";
        // change mode
        if (doUpdate) setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      }
    } else {
      int nVal = keyToVal(newKey);
      // Manual mode with the same level is no change; automatic mode with a matching level still
      // counts, because the mode must switch to manual.
      if (getCurrentBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL && cVal == nVal) {
        // nothing to do
      } else {
        // create manual value's diff message
        msg = valToMsg(nVal);
        // change mode and value
        if (doUpdate) {
          setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
          setBrightnessValue(nVal);
        }
        // The mode is read again after the possible write. With doUpdate true it is now manual, so
        // the automatic prefix appears only in a preview taken while automatic mode is on.
        if (getCurrentBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
          msg = cResources.getMenuItemValue(sbKey, autoKey) + "(" + msg + ")";
        }
      }
    }

    if (msg != null) {
      String name = cResources.titleValues.get(sbKey);
      diff = new SettingDiff(name, msg);
    }
    return diff;
  }


}
