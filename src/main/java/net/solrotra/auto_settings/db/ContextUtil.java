/*
 * Static entry point for reading and writing setting contexts in two separate databases, one for
 * apps and one for system entries, each reached through its singleton DAO. The public methods pick
 * the DAO and pass the call through to shared private helpers. It also builds new blank contexts
 * from a launcher ResolveInfo or from a resource icon, turning each icon into a JPEG byte array
 * for the icon BLOB column.
 */
package net.solrotra.auto_settings.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.List;

import net.solrotra.auto_settings.util.Util;

public class ContextUtil {
	private static final ContextDao getAppContextDao(Context context) {
		return AppContextDao.getInstance(context);
	}
	private static final ContextDao getSystemContextDao(Context context) {
		return SystemContextDao.getInstance(context);
	}
	public static final List<SettingContext> findAllAppContextsFromDB(Context context) {
		List<SettingContext> list = findAllContextsFromDB(getAppContextDao(context));
		PackageManager pm = context.getPackageManager();
		
		// The name and icon are refreshed from the installed package on every read and are not
		// written back to the database. When the package is not found, the stored values are kept.
		for(SettingContext dto: list) {
			ApplicationInfo info;
			try {
				info = pm.getApplicationInfo( dto.id, 0);
				
				dto.name = (String) info.loadLabel(pm);
				dto.icon = bitmapToByteArray(drawableToBitmap(info.loadIcon(pm)));
				Util.Log("reload name:" + dto.name);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public static final SettingContext findAppContextFromDB(Context context, String app_id) {
		return findContextFromDB(getAppContextDao(context), app_id);
	}
	public static final void deleteAppContextFromDB(Context context, String app_id) {
		deleteContextFromDB(getAppContextDao(context), app_id);
	}
	public static final void writeToAppContextDB(Context context, SettingContext dto) {
		writeToContextDB(getAppContextDao(context), dto);
	}
	public static final List<SettingContext> findAllSystemContextsFromDB(Context context) {
		return findAllContextsFromDB(getSystemContextDao(context));
	}
	public static final SettingContext findSystemContextFromDB(Context context, String app_id) {
		return findContextFromDB(getSystemContextDao(context), app_id);
	}
	public static final void deleteSystemContextFromDB(Context context, String app_id) {
		deleteContextFromDB(getSystemContextDao(context), app_id);
	}
	public static final void writeToSystemContextDB(Context context, SettingContext dto) {
		writeToContextDB(getSystemContextDao(context), dto);
	}
	private static final List<SettingContext> findAllContextsFromDB(ContextDao dao) {
		return dao.findAll();
	}
	private static final SettingContext findContextFromDB(ContextDao dao, String app_id) {
		return dao.findContext(app_id);
	}
	private static final void deleteContextFromDB(ContextDao dao, String app_id) {
		dao.delete(app_id);
	}
	/**
	 * Inserts when no row exists for the id and updates otherwise, so callers need not know which
	 * case applies. Each branch opens the database again after the lookup.
	 */
	private static final void writeToContextDB(ContextDao dao, SettingContext dto) {
		
		if(dao.findContext(dto.id) == null) {
			dao.insert(dto);
		} else {
			dao.update(dto);
		}
	}
	
	/**
	 * Builds a context for a launchable activity, using its package name as the id and its label
	 * and icon as the name and icon. Its settings start at the defaults set by SettingContext.
	 */
	public static SettingContext createBlankContext(ResolveInfo appInfo, Context context) {
		PackageManager pm = context.getPackageManager();
		SettingContext dto = SettingContext.newInstance(context);
		dto.name = (String) appInfo.loadLabel(pm);
		dto.id = appInfo.activityInfo.applicationInfo.packageName;
		dto.icon = bitmapToByteArray(drawableToBitmap(appInfo.loadIcon(pm)));
		return dto;
	}
	public static SettingContext createBlankContext(
			Context context,
			String name, String id, int iconResID) {
		
		SettingContext dto = SettingContext.newInstance(context);
		dto.name = name;
		dto.id = id;
		// Unlike the ResolveInfo variant, this one takes the icon from a resource id and decodes
		// it straight into a bitmap.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconResID);
		dto.icon = bitmapToByteArray(bitmap);
		return dto;
	}
	
	/**
	 * Any icon, such as an adaptive or vector drawable, is drawn into a bitmap of its own size.
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable already holds a bitmap, so it is returned as it is, with no redrawing.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	private static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream aos = new ByteArrayOutputStream();

		// JPEG at quality 100 keeps detail but stores no alpha channel, so icon transparency is
		// lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, aos);
		return aos.toByteArray();
	}
}
