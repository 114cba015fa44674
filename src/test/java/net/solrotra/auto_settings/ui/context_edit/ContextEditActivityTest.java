/*
 * Checks the settings editor reached from the context list. Tapping an app row starts
 * ContextEditActivity, that intent is replayed to build the editor, and a choice made in its
 * dialog is written to the database and redrawn. A second test shows that on a wide landscape
 * screen the editor is a fragment in the list activity's right pane. That fragment is swapped with
 * a placeholder as rows are opened and deleted. Each test starts from one stored context, A.
 */
package net.solrotra.auto_settings.ui.context_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings.db.ContextUtil;
import net.solrotra.auto_settings.ui.context.ContextActivity;
import net.solrotra.auto_settings_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ContextEditActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = TestSupport.reset();
		// The eight values after the package map in order to the editor's eight rows: "disable"
		// shows on row 1 as "Off", "volume_music_5" on row 7 as "5", and the null in the first
		// slot as "Leave as it is".
		TestSupport.storeAppContext(context, "A", "a.pkg", null, "disable", null, null, null, null, null, "volume_music_5");
	}

	private static ListView contextList(FragmentActivity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static String desc(ListView settings, int pos) {
		// Builds the row view at pos and returns the tv_config_item_desc text, which is the value
		// the row shows.
		return ((TextView) settings.getAdapter().getView(pos, null, settings).findViewById(R.id.tv_config_item_desc)).getText().toString();
	}

	@Test
	public void tappingAnAppContextOpensItsEditorWhereAChoiceIsSaved() {
		TestSupport.tap(contextList(Robolectric.setupActivity(ContextActivity.class)), 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContextEditActivity.class.getName(), intent.getComponent().getClassName());

		// The started intent is fed back in, so the editor gets the extras that ContextActivity
		// put on it.
		ContextEditActivity editor = Robolectric.buildActivity(ContextEditActivity.class, intent).setup().get();
		assertEquals("Auto Settings - Edit settings", editor.getTitle().toString());
		assertEquals("A", ((TextView) editor.findViewById(R.id.tv_context_edit_app_title)).getText().toString());
		assertEquals("a.pkg", ((TextView) editor.findViewById(R.id.tv_context_edit_app_id)).getText().toString());
		ListView settings = (ListView) editor.findViewById(R.id.lv_config_item);
		assertEquals(8, settings.getAdapter().getCount());
		assertEquals("Leave as it is", desc(settings, 0));
		assertEquals("Off", desc(settings, 1));
		assertEquals("5", desc(settings, 7));
		TextView wifi = (TextView) settings.getAdapter().getView(1, null, settings).findViewById(R.id.tv_config_item_desc);
		// A disabled value is drawn in disable_color.
		assertEquals(context.getColor(R.color.disable_color), wifi.getCurrentTextColor());

		TestSupport.tap(settings, 1);
		ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Wi-Fi", choices.getTitle().toString());
		assertEquals("On", choices.getItems()[1].toString());
		// Item 1 is "On". Clicking it stores "enable" for WIFI_ON, and the row text follows.
		choices.clickOnItem(1);

		assertEquals("enable", ContextUtil.findAppContextFromDB(context, "a.pkg").getSetting("WIFI_ON"));
		assertEquals("On", desc(settings, 1));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void wideLandscapeEditsInTheRightPane() {
		Display display = ShadowDisplay.getDefaultDisplay();
		// Together with the wide landscape qualifier, this gives the two-pane layout whose right
		// pane is ll_dummy.
		shadowOf(display).setRotation(Surface.ROTATION_90);
		FragmentActivity activity = Robolectric.setupActivity(ContextActivity.class);
		// The pane is captured before the tap. Finding the title inside it later shows that the
		// editor's view is attached there.
		View pane = activity.findViewById(R.id.ll_dummy);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_dummy) instanceof ContextEditNotSelectedFragment);

		TestSupport.tap(contextList(activity), 1);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_dummy) instanceof ContextEditFragment);
		assertEquals("A", ((TextView) pane.findViewById(R.id.tv_context_edit_app_title)).getText().toString());

		TestSupport.longPress(contextList(activity), 1);
		// Deleting the context shown in the pane puts the placeholder fragment back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_dummy) instanceof ContextEditNotSelectedFragment);
	}
}
