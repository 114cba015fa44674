/*
 * Shows the setting contexts as an app header, one row per app context stored in the database, an
 * add row, a system header and the system contexts. Taps on app rows open the editor, system rows
 * show the full-version prompt, and the add row loads launcher apps in a background task before
 * showing a picker. The editor opens in the right-hand pane when a visible ll_dummy container
 * exists, and in a separate activity otherwise. reloadList rebuilds contextItemList and the
 * adapter together, and the click handlers index that list by position. onPause dismisses the
 * dialogs and cancels the loader.
 */
package net.solrotra.auto_settings.ui.context_list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.db.SettingContext;
import net.solrotra.auto_settings.ui.context_edit.ContextEditActivity;
import net.solrotra.auto_settings.ui.context_edit.ContextEditFragment;
import net.solrotra.auto_settings.ui.context_edit.ContextEditNotSelectedFragment;
import net.solrotra.auto_settings.ui.context_list.context_item.AdderContextItem;
import net.solrotra.auto_settings.ui.context_list.context_item.AppContextItem;
import net.solrotra.auto_settings.ui.context_list.context_item.ContextItem;
import net.solrotra.auto_settings.ui.context_list.context_item.ContextItemUtil;
import net.solrotra.auto_settings.ui.context_list.context_item.SeparatorContextItem;
import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

public class ContextListFragment extends ListFragment {

	public static final int APP_LIST_LOADER_ID = 1;

	private boolean dualPanel; // レイアウトが左右に表示される端末はtrue
	/**
	 * The loader and both of its dialogs are kept in fields so onPause can cancel or dismiss
	 * whichever is live.
	 */
	private AppListLoader appListLoader = null;
	private ProgressDialog progressDialog = null;
	private AlertDialog appListDialog = null;

	private ListAdapter adapter;

	/**
	 * Rebuilt by reloadList. Click positions index into it directly, so it must match what the
	 * adapter shows.
	 */
	private List<ContextItem> contextItemList;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView listView = getListView();
		// On a short tap, app rows open the editor, system rows show the full-version prompt and
		// the add row starts adding. Separators fall to the default branch and do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				ContextItem selectedItem = contextItemList.get(pos);
				switch (selectedItem.getContextType()) {
				case ContextItem.CONTEXT_TYPE_APP:
					showEditView(selectedItem);
					break;
				case ContextItem.CONTEXT_TYPE_SYSTEM:
					Util.openFullVerDialog(getActivity(),
							R.string.open_market_dialog_for_system_context_msg);
					break;
				case ContextItem.CONTEXT_TYPE_ADDER:
					addNewContext();
					break;
				default:
					break;
				}
			}
		});

		// On a long press, app rows ask to be deleted and the add row acts as on a tap. Returning
		// true consumes the event for every row type.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				ContextItem selectedItem = contextItemList.get(pos);
				switch (selectedItem.getContextType()) {
				case ContextItem.CONTEXT_TYPE_APP:
					deleteContext(pos, selectedItem);
					break;
				case ContextItem.CONTEXT_TYPE_ADDER:
					addNewContext();
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Checked after the activity's views exist. In two-pane mode, the right side starts with
		// the placeholder fragment until a row is chosen.
		checkDualPane();
		if (dualPanel)
			setNotSelectedFragment();
	}

	@Override
	public void onResume() {
		// The pane mode is checked again and the list reread from the database on each resume, so
		// contexts stored while this screen was paused appear.
		checkDualPane();
		reloadList();
		super.onResume();
	}

	@Override
	public void onPause() {
		Util.Log("applistfragment:ondestroy");
		// Each dialog is dismissed and the loader is cancelled with interruption so none outlives
		// the paused screen. The dialog fields are cleared only when that dialog was actually
		// showing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		if (appListLoader != null) {
			if (appListLoader.isCancelled() == false) {
				appListLoader.cancel(true);
			}
		}
		if (appListDialog != null) {
			if (appListDialog.isShowing()) {
				appListDialog.dismiss();
				appListDialog = null;
			}
		}

		super.onPause();
	}

	// タップ時の処理
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		showEditView(contextItemList.get(position));
	}

	/**
	 * Both branches pass the same bundle from item.createBundle, so the right-pane fragment and
	 * the edit activity receive the item in the same form.
	 */
	public void showEditView(ContextItem item) {
		// fragmentがあれば, 右に表示する.
		// fragmentが無ければ, activityを開いて設定画面を表示する.
		if (dualPanel) {
			ContextEditFragment editFragment = ContextEditFragment.getInstance();
			editFragment.setArguments(item.createBundle());
			// 設定項目選択時はfragmentをリプレースする
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.ll_dummy, editFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // アニメーション
			ft.commit();
		} else {
			Intent intent = new Intent(getActivity(),
					ContextEditActivity.class);
			intent.putExtras(item.createBundle());
			startActivity(intent);
		}
	}

	/**
	 * Only app contexts can be deleted, and only from the OK handler, which uses the dto and pos
	 * captured when the dialog opened. Cancel does nothing.
	 */
	private void deleteContext(final int pos, ContextItem dtoi) {
		final int type = dtoi.getContextType();
		final SettingContext dto = dtoi.dto();

		if (type == ContextItem.CONTEXT_TYPE_APP) {
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.general_DELETE)
					.setMessage(
							getActivity().getString(
									R.string.delete_context_dialog_msg,
									dto.name))
					.setPositiveButton(R.string.general_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Removes the context by id, resets the right pane to the
									// placeholder and rebuilds the list from the database.
									ContextUtil.deleteAppContextFromDB(getActivity(), dto.id);
									contextItemList.remove(pos);
									setNotSelectedFragment(); // 右のfragmentを
									reloadList();
								}
							})
					.setNegativeButton(R.string.general_CANCEL,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	}

	private void addNewContext() {
		// Caps the number of stored app contexts at a count from resources. For example, with a
		// limit of 3, three stored contexts open the full-version prompt and two start the app
		// loader.
		int dtoCount = ContextUtil.findAllAppContextsFromDB(getActivity()).size();
		if (dtoCount >= getActivity().getResources().getInteger(R.integer.free_limited_apps_count)) {
			Util.openFullVerDialog(getActivity(),
					R.string.open_market_dialog_for_mt2_apps_msg);
		} else {
			// A new loader is needed each time because an AsyncTask can execute only once. Its
			// constructor also creates the progress dialog.
			appListLoader = new AppListLoader();
			appListLoader.execute();
		}
	}

	// 2slideになっているかどうかをチェックする.
	private void checkDualPane() {
		View dummyView = getActivity().findViewById(R.id.ll_dummy);
		// Two-pane means the ll_dummy container exists and is visible. A missing or hidden
		// container gives single-pane.
		dualPanel = dummyView == null ? false : (dummyView.getVisibility() == View.VISIBLE);
	}

	/**
	 * アプリ別の設定リストを再読込する
	 */
	public void reloadList() {

		// The rows go in this order: app header, stored app contexts, add row, system header,
		// system contexts. For example, with two stored apps the add row is at position 3 and the
		// system header at 4.
		List<SettingContext> appDtoList = ContextUtil.findAllAppContextsFromDB(getActivity());
		
		contextItemList = new ArrayList<ContextItem>();
		// app
		contextItemList.add(new SeparatorContextItem(getActivity(), getActivity().getString(R.string.context_list_sep_app_title)));
		contextItemList.addAll(ContextItemUtil.contextDtoListToAppContextItemList(appDtoList));
		contextItemList.add(new AdderContextItem(this));
		// system
		contextItemList.add(new SeparatorContextItem(getActivity(), getActivity().getString(R.string.context_list_sep_system_title)));
		contextItemList.addAll(ContextItemUtil.getSystemContextItemList(getActivity()));

		// A new adapter is set on each reload, so the list view and contextItemList hold the same
		// items.
		adapter = new ContextListAdapter(getActivity(), R.layout.context_row, contextItemList);
		setListAdapter(adapter);

		getListView().invalidateViews();
	}

	/**
	 * 右のfragmentは選択されてないダミーのfragmentにする.
	 */
	private void setNotSelectedFragment() {
		View dummyView = getActivity().findViewById(R.id.ll_dummy);
		// Has no effect when there is no right-hand container, as in single-pane mode.
		if (dummyView != null) {
			ContextEditNotSelectedFragment dummyFragment = new ContextEditNotSelectedFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.ll_dummy, dummyFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // アニメーション
			ft.commit();
		}
	}

	private void openAppListDialog(final List<ResolveInfo> appList) {
		// A null list means loading did not finish, so no picker opens.
		if (appList == null) {
			return;
		}

		View v = getActivity()
				.getLayoutInflater()
				.inflate(R.layout.app_list_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(v).setCancelable(true);

		ListView lv = (ListView) v.findViewById(R.id.lv_app_list_dialog);
		lv.setAdapter(new AppListDialogAdapter(
				v.getContext(),
				R.layout.app_list_dialog_row,
				appList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Reuses this app's stored context if one exists, otherwise writes a blank one,
				// then opens it and rebuilds the list.
				ResolveInfo appInfo = appList.get(pos);

				SettingContext newDto = ContextUtil.createBlankContext(appInfo, getActivity());
				SettingContext oldDto = ContextUtil.findAppContextFromDB(getActivity(), newDto.id);
				if (oldDto == null) {
					ContextUtil.writeToAppContextDB(getActivity(), newDto);
				} else {
					newDto = oldDto;
				}

				showEditView(new AppContextItem(newDto));
				reloadList();
				// The dialog is stored in appListDialog only after this listener is attached, so
				// it is read from the field when a row is tapped.
				if (appListDialog != null) {
					 if (appListDialog.isShowing()) {
						 appListDialog.dismiss();
					 }
				}				
			}
		});
		
		appListDialog = builder.create();
		appListDialog.show();		
	}
	
	/**
	 * A background task that gathers launcher activities sorted by label and, unless cancelled,
	 * hands them to openAppListDialog. It must be created and executed on the UI thread while the
	 * fragment is attached, because the constructor and onPreExecute use getActivity.
	 */
	public class AppListLoader extends AsyncTask<String, Integer, List<ResolveInfo>> {
		
		/**
		 * Starts true and is cleared in onPreExecute. doInBackground and onPostExecute both treat
		 * true as a stop signal.
		 */
		boolean cancel = true;

		public AppListLoader() {
			progressDialog = new ProgressDialog(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Forgets any picker from an earlier run before this run creates a new one.
			appListDialog = null;
			
			// start progress dialog
			progressDialog.setMessage(getActivity().getString(R.string.loading_installed_apps_msg));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			
			cancel = false;
		}

		@Override
		protected List<ResolveInfo> doInBackground(String... params) {
			// get application list
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities shown in the launcher,
			// with one entry per launchable activity.
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			final PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> applicationList = pm.queryIntentActivities(intent, 0);
			
			// sort by app name
			Collections.sort(applicationList, new Comparator<ResolveInfo>() {
				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs) {
					String ls = lhs.loadLabel(pm).toString();
					String rs = rhs.loadLabel(pm).toString();
					return ls.compareTo(rs);
				}
			});
			// Cancellation is checked only after the query and the sort finish, so a cancelled
			// task still does the full work but returns null.
			if (cancel || isCancelled()) {
				//no more process
				return null;
			}

			return applicationList;
		}
		

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute once the task is cancelled, closing the progress
			// dialog if it is showing.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<ResolveInfo> appList) {
			super.onPostExecute(appList);
			Util.Log("isCanceled:" + (appList == null));

			// Opens the picker only for an uncancelled, non-null result, closing the progress
			// dialog first.
			if (!cancel && appList != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				openAppListDialog(appList);
			}
		}
	}
}
