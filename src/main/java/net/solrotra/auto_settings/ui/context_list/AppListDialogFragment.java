/*
 * A dialog fragment that lists the given apps. When one is tapped, it makes sure that app has a
 * stored setting context, opens it in the parent list fragment and refreshes that list. The app
 * list and the parent fragment come in through the constructor and are kept in fields that the
 * click handler reads.
 */
package net.solrotra.auto_settings.ui.context_list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.ui.context_list.context_item.AppContextItem;
import net.solrotra.auto_settings_free.R;

public class AppListDialogFragment extends DialogFragment {

	private ContextListFragment parentFragment;

	/**
	 * 設定を追加するアプリを選択するダイアログ.
	 * 
	 * @param parentFragment
	 *            表示側のフラグメント
	 */
	public AppListDialogFragment(List<ResolveInfo> appList,
			ContextListFragment parentFragment) {
		super();
		this.appList = appList;
		this.parentFragment = parentFragment;
	}

	// Gets the dialog to show
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.app_list_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(v).setCancelable(true);

		final AlertDialog dialog = builder.create();

		ListView lv = (ListView) v.findViewById(R.id.lv_app_list_dialog);
		lv.setAdapter(new AppListDialogAdapter(
				v.getContext(),
				R.layout.app_list_dialog_row,
				appList));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Builds a blank context for the tapped app and looks it up by that context's id.
				// A new one is written only when none is stored; otherwise the stored one, with
				// its saved settings, is edited. Tapping the same app twice therefore does not add
				// a second entry.
				ResolveInfo appInfo = appList.get(pos);

				SettingContext newDto = ContextUtil.createBlankContext(appInfo, getActivity());
				SettingContext oldDto = ContextUtil.findAppContextFromDB(getActivity(), newDto.id);
				if (oldDto == null) {
					ContextUtil.writeToAppContextDB(getActivity(), newDto);
				} else {
					newDto = oldDto;
				}

				// Opens the editor before rebuilding the list and dismisses the dialog last, all
				// through the fragment that created this dialog.
				parentFragment.showEditView(new AppContextItem(newDto));
				parentFragment.reloadList();
				dialog.dismiss();
			}
		});

		return dialog;
	}

	List<ResolveInfo> appList;
}
