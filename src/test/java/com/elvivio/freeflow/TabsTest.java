/*
 * Checks that Activity_Tabs starts on the first of its five pager pages with the home label in the
 * accent colour, and that tapping the hot tab moves the pager to page 1 and gives the accent to
 * that tab's label alone.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsTest extends AppStoreTestSupport {

	@Test
	public void startsOnHomeTabAndSwitchesPageAndHighlightOnTap() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpage);
		// The accent is read from the resources, so the test follows whatever appcolor is set to.
		int accent = tabs.getResources().getColor(R.color.appcolor);
		TextView home = (TextView) tabs.findViewById(R.id.shouye_textView);
		TextView hot = (TextView) tabs.findViewById(R.id.kecheng_textView);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(accent, home.getCurrentTextColor());
		assertNotEquals(accent, hot.getCurrentTextColor());

		tabs.findViewById(R.id.kecheng_layout).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(accent, hot.getCurrentTextColor());
		assertNotEquals(accent, home.getCurrentTextColor());
	}
}
