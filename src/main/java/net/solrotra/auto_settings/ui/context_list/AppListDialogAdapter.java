/*
 * Shows each launchable activity as a row with its icon and label, both loaded through the package
 * manager each time a row is bound.
 */
package net.solrotra.auto_settings.ui.context_list;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.solrotra.auto_settings_free.R;

public class AppListDialogAdapter extends ArrayAdapter<ResolveInfo> {

	LayoutInflater inflater;
	PackageManager pm;
	List<ResolveInfo> appList;

	public AppListDialogAdapter(Context context, int textViewResourceId,
			List<ResolveInfo> appList) {
		super(context, textViewResourceId, appList);
		this.appList = appList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pm = context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResolveInfo appInfo = appList.get(position);

		// row生成
		if (null == convertView) {
			// Inflates a new row only when the list has no recycled one to hand over.
			convertView = inflater.inflate(R.layout.app_list_dialog_row, null);
		}

		// アプリアイコン設定
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.iv_app_list_dialog_row);
		// The icon and label are looked up again every time a row comes into view, so each bind
		// costs package manager lookups.
		Drawable icon = appInfo.loadIcon(pm);
		iv.setImageDrawable(icon);

		// アプリ名設定
		TextView tv = (TextView) convertView
				.findViewById(R.id.tv_app_list_dialog_row);
		tv.setText(appInfo.loadLabel(pm));

		return convertView;
	}
}
