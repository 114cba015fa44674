/*
 * Binds the volume handling inherited from VolumeSettingItem to the music audio stream, returning
 * AudioManager.STREAM_MUSIC from streamMode. Both context-driven entry points pass the raw setting
 * key to createDiff, together with that key converted by keyToVolume.
 */
package net.solrotra.auto_settings.settings;

import android.content.Context;
import android.media.AudioManager;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings_free.R;

final class MusicVolumeSettingItem extends VolumeSettingItem {

  final int streamMode;

  public MusicVolumeSettingItem(final Context context) {
    super(context, R.string.setting_volume_music_key);
    streamMode = AudioManager.STREAM_MUSIC;
  }

  @Override
  public int streamMode() {
    return streamMode;
  }

  @Override
  public SettingDiff setFromContextDto(final SettingContext dto) {
    // The key is passed both as read and converted to a volume level, so createDiff receives both
    // forms; doUpdate decides whether it is applied.
    return createDiff(dto.getSetting(settingKey), keyToVolume(dto.getSetting(settingKey)), true);
  }

  @Override
  public SettingDiff diffFromCurrentAndContextDto(final SettingContext dto) {
    return createDiff(dto.getSetting(settingKey), keyToVolume(dto.getSetting(settingKey)), false);
  }

  @Override
  public boolean isRemain(final SettingContext dto) {
    return remainKey.equals(dto.getSetting(settingKey));
  }

  @Override
  public boolean isSameSettingAsCurrent(final SettingContext dto) {
    return isSameVolume(dto.getSetting(settingKey));
  }

}
