package net.solrotra.auto_settings.settings;

/**
 * One changed setting: its label and the label of the value it was changed to.
 */
public final class SettingDiff {
	private final String name;
	private final String value;

	public SettingDiff(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String name() {
		return name;
	}

	public String value() {
		return value;
	}
}
