/*
 * Renders each setting item as a row with its title, its icon and the name of its current choice.
 * The name is colored by the choice's key: one color for the remain key, another for the disable,
 * brightness-zero and music-mute keys, and a third for every other key.
 */
package net.solrotra.auto_settings.ui.context_edit;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.solrotra.auto_settings_free.R;

public class ConfigListAdapter extends ArrayAdapter<ConfigItem> {
	LayoutInflater inflater;
	List<ConfigItem> configItemList;
	Resources res;	
	/**
	 * Read once in the constructor, so binding a row does not look the colors up again.
	 */
	int enableCol, disableCol, remainCol; 

	public ConfigListAdapter(Context context, int textViewResourceId, List<ConfigItem> configItemList) {
		super(context, textViewResourceId, configItemList);
		this.configItemList = configItemList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.res = context.getResources();
		this.enableCol = res.getColor(R.color.enable_color);
		this.disableCol = res.getColor(R.color.disable_color);
		this.remainCol = res.getColor(R.color.remain_color);		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list passes one, and a new row is inflated only
		// otherwise.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.config_item_row, null);
		}
		ConfigItem item = configItemList.get(position);
		
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_config_item_name);
		TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_config_item_desc);
		
		tvName.setText(item.title);
		tvDesc.setText(item.getSelectedValue());
		// The key must not be null here. Items built by the generator have one because it selects
		// index 0.
		String key = item.getSelectedKey();
		if ( key.equals(res.getString(R.string.general_remain_key)) ) {
			tvDesc.setTextColor(remainCol);
			
		} else if (key.equals(res.getString(R.string.general_disable_key))
				|| key.equals(res.getString(R.string.brightness_mode_zero_key))
				|| key.equals(res.getString(R.string.volume_music_mute_key))) {
			tvDesc.setTextColor(disableCol);
			
		} else {
			tvDesc.setTextColor(enableCol);
		}
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.iv_config_item_icon);
		iconImg.setImageResource(item.imgResId);

		return convertView;
	}
}
