/*
 * Holds one configurable setting: its title, its icon and parallel arrays of choice keys and
 * display names. The current choice is kept as an index, together with the key and name copied
 * from the same position of both arrays.
 */
package net.solrotra.auto_settings.ui.context_edit;

public class ConfigItem {
	public String title;
	public int imgResId;
	private String selectedKey; // 現在の選択肢キー.
	private String selectedValue; // 現在の選択肢名.
	private int selectedIdx = 0; // 現在の選択肢インデックス
	public String titleKey;
	
	public String[] stateKeyArray;
	public String[] stateValueArray;

	public String getSelectedKey() {
		return selectedKey;
	}
	public int getSelectedKeyIdx() {
		return selectedIdx;
	}
	/**
	 * Selects the first position whose key equals the given one. If no key matches, the earlier
	 * selection stays as it was.
	 */
	public void setSelectedKey(String selectedKey) {
		for (int i = 0; i < stateKeyArray.length; i++) {
			if (selectedKey.equals(stateKeyArray[i])) {
				setSelectedKey(i);
				break;
			}
		}
		return;
	}
	/**
	 * The index must be valid for both arrays. For example, 1 selects stateKeyArray[1] and
	 * stateValueArray[1] together, so the stored key and name come from the same position.
	 */
	public void setSelectedKey(int i) {
		selectedIdx = i;
		this.selectedKey = stateKeyArray[i];
		this.selectedValue = stateValueArray[i];
	}
	public String getSelectedValue() {
		return selectedValue;
	}
	
	public ConfigItem(String title, String titleKey, String[] stateKeyArray, String[] stateValueArray) {
		this.title = title;
		this.titleKey = titleKey;
		this.stateKeyArray = stateKeyArray;
		this.stateValueArray = stateValueArray;
	}

}
