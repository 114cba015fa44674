/*
 * Opens the tutorial activity and checks its title and that its pager has three pages. It also
 * checks that the first and third page titles can be found in the pager's view tree once those
 * pages are current. showsText walks that tree depth first, comparing each TextView's full text.
 */
package net.solrotra.auto_settings.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.solrotra.auto_settings.TestSupport;
import net.solrotra.auto_settings_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void showsThreePagesInOrder() {
		TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_tutorial);

		assertEquals("Auto Settings - Tutorial", activity.getTitle().toString());
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(showsText(pager, activity.getString(R.string.tutorial00_title)));

		// Passing false moves the pager without smooth scrolling, so page 2 becomes current at
		// once.
		pager.setCurrentItem(2, false);
		TestSupport.idle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(showsText(pager, activity.getString(R.string.tutorial02_title)));
	}

	/**
	 * Returns true at the first TextView under view whose text matches exactly. Other leaf views
	 * and empty groups give false.
	 */
	private static boolean showsText(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (showsText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
