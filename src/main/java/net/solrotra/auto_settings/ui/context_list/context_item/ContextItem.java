/*
 * Base for the rows of the context list. Each item wraps a SettingContext dto (null for the adder
 * and separator rows), and subclasses choose where writeToDB stores it and what createBundle
 * carries. setParamToEditFragmentView fills the edit screen from the dto. When the user picks a
 * value in the config list, it copies every selection back into the dto, saves it with writeToDB
 * and redraws the list. getParamToContextListRow fills a list row, and subclasses without a dto
 * override it.
 */
package net.solrotra.auto_settings.ui.context_list.context_item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.resource.ResourceManager;
import net.solrotra.auto_settings.ui.context_edit.ConfigItem;
import net.solrotra.auto_settings.ui.context_edit.ConfigItemGenerator;
import net.solrotra.auto_settings.ui.context_edit.ConfigListAdapter;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

public abstract class ContextItem {

	/**
	 * Type codes written by createBundle. createFromBundle rebuilds only APP and SYSTEM entries.
	 */
	public static final int CONTEXT_TYPE_APP = 1;
	public static final int CONTEXT_TYPE_SYSTEM = 2;
	public static final int CONTEXT_TYPE_DUMMY = 3;
	public static final int CONTEXT_TYPE_ADDER = 4;
	
	public static final String CONTEXT_ID = "_context_id_";
	public static final String CONTEXT_TYPE = "_context_type_";
	public static final String CONTEXT_MSG = "_context_msg_";
	
	/**
	 * Set once in the constructor. dto() exposes it and is final, so subclasses cannot replace it.
	 */
	private SettingContext dto = null;
	
	public ContextItem(SettingContext dto){
		this.dto = dto;
	}
	
	public final SettingContext dto() {
		return this.dto;
	}

	public abstract void writeToDB(Context context);
	public abstract int getContextType();
	public abstract Bundle createBundle();

	
	public void setParamToEditFragmentView(View editFragmentView) {
		final Context    context = editFragmentView.getContext();
		final ImageView  image   = (ImageView)editFragmentView.findViewById(R.id.iv_context_edit_app_icon);
		final TextView title = (TextView)editFragmentView.findViewById(R.id.tv_context_edit_app_title);
		final TextView  label = (TextView)editFragmentView.findViewById(R.id.tv_context_edit_app_id);

		// Expects dto().icon to be non-null, unlike getParamToContextListRow, which checks it
		// first.
		image.setImageBitmap(BitmapFactory.decodeByteArray(dto().icon, 0, dto().icon.length, null));
		title.setText(dto().name);
		label.setText(dto().id);
		
		final	ResourceManager configResources = ResourceManager.getInstance(context);
		final	List<ConfigItem>	 configItemList = ConfigItemGenerator.getConfigListResource(context);
		   String[] settingKeys    = dto().getSettingsAsArray();

		// Copies each saved setting key into the config item at the same position, so the dto's
		// settings array and the generated config list must both follow the order of
		// configMenuKeys.
		for(int i=0; i < configResources.configMenuKeys.size();i++)
			configItemList.get(i).setSelectedKey(settingKeys[i]);

		 final ListView lv = (ListView) editFragmentView.findViewById(R.id.lv_config_item);
		 final ConfigListAdapter adapter =new ConfigListAdapter(context, R.layout.context_row, configItemList);
		   
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Used only for the log line; the dialog reads the clicked ConfigItem instead.
                String configItemKey = configResources.titleKeys[pos];
                Util.Log("id:"+ configResources.titleValues.get(configItemKey));
                
    			final ConfigItem ci =  (ConfigItem)parent.getItemAtPosition(pos);
                new AlertDialog.Builder(context)
                 .setIcon(ci.imgResId)
                 .setTitle(ci.title)
                 .setItems(ci.stateValueArray,new  DialogInterface.OnClickListener() {
              	   public void onClick(DialogInterface dialog, int which) {
              		    ci.setSelectedKey(which);
              		    Util.Log("key:"+which);
              		    // Rebuilds the whole settings array from every config item, not just the
              		    // changed one. It then saves through the subclass's writeToDB and redraws
              		    // the rows so the new selection shows.
              		    dto().setSettingsFromArray(ResourceManager.getSettingsAsArray(configItemList));
              		    writeToDB(context);
              		    lv.invalidateViews();
              	   }
                 })
                 .show();
              }

        });
	}
	
	
	public View getParamToContextListRow(View view){
		
		TextView appname = (TextView) view.findViewById(R.id.tv_appname_context_raw);
		appname.setText(dto.name);

		// A row without an icon keeps whatever image the recycled view already had.
		if (dto.icon != null) {
			ImageView appicon = (ImageView) view.findViewById(R.id.iv_appicon_context_raw);
			appicon.setImageBitmap(BitmapFactory.decodeByteArray(dto.icon, 0, dto.icon.length));
		}
		return view;
	}
}
