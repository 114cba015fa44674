/*
 * Drives the context list screen through Robolectric: app contexts are stored, the activity is set
 * up, and rows are tapped or long-pressed by position. Row positions follow the layout the first
 * test asserts: an "Apps" header, the stored app rows, the add row, then the "System events"
 * header and the fixed system rows. With n stored apps the add row sits at n + 1 and the first
 * system row at n + 3. Results are read back from row text, the latest dialog, the next started
 * activity and the database.
 */
package net.solrotra.auto_settings.ui.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.ui.context_edit.ContextEditActivity;
import net.solrotra.auto_settings.ui.context_list.context_item.ContextItem;
import net.solrotra.auto_settings_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContextActivityTest {

	private Context context;

	@Before
	public void setUp() {
		// Every test builds on the context that TestSupport.reset returns, and contexts stored on
		// it decide the row positions used below.
		context = TestSupport.reset();
	}

	private ListView openList() {
		// Each call sets up a new activity, so tests store their contexts first and only then open
		// the list.
		ContextActivity activity = Robolectric.setupActivity(ContextActivity.class);
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** The text of each row, as the list shows it. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tv_appname_context_raw);
			// A row with no tv_appname_context_raw view is read as a plain TextView, which covers
			// the headers and the add row; app rows give their name view's text.
			out.add(name != null ? name.getText().toString() : ((TextView) row).getText().toString());
		}
		return out;
	}

	@Test
	public void listsAppContextsTheAddRowAndTheSystemContexts() {
		TestSupport.storeAppContext(context, "A", "a.pkg");
		TestSupport.storeAppContext(context, "B", "b.pkg");

		ListView list = openList();

		assertEquals("Auto Settings - Setting list", ((android.app.Activity) list.getContext()).getTitle().toString());
		// B was stored after A but is listed first.
		assertEquals(List.of("Apps", "B", "A", "+ Add an app", "System events", "On boot", "Low battery",
				"Headset plugged in", "Headset unplugged", "Power connected", "Power disconnected", "Screen on",
				"Screen off"), rows(list));
	}

	@Test
	public void addRowPicksALauncherAppAndOpensItsEditor() {
		TestSupport.installLauncherApp(context, "Zeta", "z.pkg");
		// A vector-like icon that is no BitmapDrawable.
		GradientDrawable shape = new GradientDrawable();
		shape.setSize(8, 8);
		// Maps drawable resource 1 of z.pkg to the shape, so the picker has to cope with a
		// non-bitmap drawable.
		shadowOf(context.getPackageManager()).addDrawableResolution("z.pkg", 1, shape);
		TestSupport.installLauncherApp(context, "Beta", "b.pkg");
		// Beta is both installed and already stored, so the list holds one app row and the add row
		// is at position 2.
		TestSupport.storeAppContext(context, "Beta", "b.pkg");
		ListView list = openList();

		ListView picker = openPicker(list, 2);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < picker.getAdapter().getCount(); i++) {
			labels.add(((ResolveInfo) picker.getAdapter().getItem(i)).loadLabel(context.getPackageManager()).toString());
		}
		// The picker lists launcher apps, the app under test included, and stored Beta still
		// appears; here they come in label order.
		assertEquals(List.of("Auto Settings", "Beta", "Zeta"), labels);

		// Position 2 is Zeta. Picking it stores a new context whose WIFI_ON is "remain" and opens
		// the editor for z.pkg.
		TestSupport.tap(picker, 2);
		Intent editor = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContextEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("z.pkg", editor.getStringExtra(ContextItem.CONTEXT_ID));
		assertEquals("remain", ContextUtil.findAppContextFromDB(context, "z.pkg").getSetting("WIFI_ON"));
		assertEquals(List.of("Apps", "Zeta", "Beta", "+ Add an app"), rows(list).subList(0, 4));

		// With Zeta added, the add row moves to position 3. Picking Beta, which is already stored,
		// opens its editor with b.pkg and adds no second row.
		TestSupport.tap(openPicker(list, 3), 1);
		assertEquals("b.pkg", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(ContextItem.CONTEXT_ID));
		assertEquals(List.of("Apps", "Zeta", "Beta", "+ Add an app"), rows(list).subList(0, 4));
	}

	private static ListView openPicker(ListView list, int addRow) {
		TestSupport.tap(list, addRow);
		// A ProgressDialog does not satisfy the wait, so it ends only once a dialog of another
		// kind is the latest one.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_app_list_dialog);
	}

	@Test
	public void addRowAtTheFreeLimitOpensTheFullVersionDialog() {
		int limit = context.getResources().getInteger(R.integer.free_limited_apps_count);
		for (int i = 0; i < limit; i++) {
			TestSupport.storeAppContext(context, "App" + i, "p" + i);
		}
		ListView list = openList();

		// With limit apps stored, positions 1 to limit are app rows, so limit + 1 is the add row;
		// for a limit of 3 that is position 4.
		TestSupport.tap(list, limit + 1);

		assertEquals(context.getString(R.string.open_market_dialog_for_mt2_apps_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void longPressDeletesAfterOkAndKeepsOnCancel() {
		TestSupport.storeAppContext(context, "A", "a.pkg");
		ListView list = openList();

		// Position 1 is the only app row, A.
		TestSupport.longPress(list, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete the settings of A?", shadowOf(dialog).getMessage().toString());
		// Cancel leaves the stored context in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertNotNull(ContextUtil.findAppContextFromDB(context, "a.pkg"));

		TestSupport.longPress(list, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertNull(ContextUtil.findAppContextFromDB(context, "a.pkg"));
		// After the delete, the add row directly follows the header.
		assertEquals(List.of("Apps", "+ Add an app", "System events"), rows(list).subList(0, 3));
	}

	@Test
	public void tappingASystemContextOpensTheFullVersionDialog() {
		ListView list = openList();

		// With no apps stored, the header is 0, the add row 1 and System events 2, so position 3
		// is On boot.
		TestSupport.tap(list, 3);

		assertEquals(context.getString(R.string.open_market_dialog_for_system_context_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
