/*
 * Builds the tutorial's pages on demand from a fixed array of layout resources. The pager takes
 * the page count from the array, inflates a page at a position and adds it to the container, then
 * removes it when destroyed. The inflated view also serves as the page's key object, which the
 * pager matches by identity.
 */
package net.solrotra.auto_settings.ui.tutorial;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.solrotra.auto_settings_free.R;

/**
 * The tutorial's pages, one layout each, in this order.
 */
public class TutorialPagerAdapter extends PagerAdapter {

	private static final int[] PAGES = { R.layout.tutorial_fragment_00, R.layout.tutorial_fragment_01,
			R.layout.tutorial_fragment_02 };

	private final LayoutInflater inflater;

	public TutorialPagerAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The position indexes the array directly, so it must lie between 0 and 2.
		View page = inflater.inflate(PAGES[position], container, false);
		// Inflation used attachToRoot false, so the adapter adds the page itself.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
