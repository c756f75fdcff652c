/*
 * Drives the hot and recommended tabs of Activity_Tabs under Robolectric, checking paging by pull,
 * row labels, taps that open Activity_AppDetails, and the fall back to lists saved in DataSet when
 * the server fails or the device is offline. Each test builds its own Activity_Tabs and reaches a
 * tab through the static tab helper, which clicks the tab's bottom button before looking up its
 * list. The download table and the server's canned answers outlive a single test, so the code that
 * changes them undoes the change in a finally block.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Const;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HotRecommendTest extends BrowseTestSupport {

	/**
	 * Clicks the tab button before the lookup, so the pager is on that tab's page, then finds the
	 * list by id on the whole activity; the cast requires the id to name a PullToRefreshListView.
	 */
	static PullToRefreshListView tab(Activity_Tabs tabs, int button, int list) {
		tabs.findViewById(button).performClick();
		return (PullToRefreshListView) tabs.findViewById(list);
	}

	@Test
	public void hotTabPagesByPullAndStillRefreshesAfterTheLastPage() {
		// Seeds a finished download of app 5, which is the hot list's first row; its uuid is the
		// key the finally block deletes by, so a failed assertion still leaves the table as it
		// was.
		DataSet dataSet = new DataSet(RuntimeEnvironment.getApplication());
		DownloadEntity downloaded = new DownloadEntity();
		downloaded.setUuid("browse-hot-5");
		downloaded.setAppid(5);
		downloaded.setVersionid("105");
		downloaded.setAppname("酷听音乐");
		downloaded.setStatus(Const.DOWNLOAD_STATUS_FINISH);
		dataSet.instTab(Const.TABLE_DOWNLOADINFO, downloaded);
		try {
			Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
			PullToRefreshListView pull = tab(tabs, R.id.kecheng_layout, R.id.lv);
			ListView list = pull.getRefreshableView();
			// The first page has ten rows, and a full page leaves Mode.BOTH, so a pull from the
			// end can fetch more.
			waitUntil(() -> rows(list) == 10);
			assertEquals(Mode.BOTH, pull.getMode());
			assertEquals("酷听音乐", text(row(list, 0), R.id.title));
			// Row 0 is the seeded app 5, so its button label differs from that of row 2, which has
			// no finished download.
			assertEquals("查看", text(row(list, 0), R.id.download));
			assertEquals("下载", text(row(list, 2), R.id.download));
			clickRow(list, 1);
			Intent details = started(tabs, Activity_AppDetails.class);
			assertEquals(9, details.getIntExtra("appid", 0));
			assertEquals("Weather Now", details.getStringExtra("appname"));

			// A positive drag pulls from the start and only refreshes: the count stays at ten
			// rather than growing.
			drag(pull, 600);
			assertTrue(pull.isRefreshing());
			waitUntil(() -> !pull.isRefreshing());
			assertEquals(10, rows(list));
			// The negative drag pulls from the end once the list is at its last row; the next page
			// brings two rows, giving twelve, and two is fewer than ten, so that page is the last.
			scrollToEnd(list);
			drag(pull, -600);
			waitUntil(() -> rows(list) == 12);
			// Back at the top, with frames run in between, a pull from the start still refreshes
			// after the last page and brings the list back to the first ten rows.
			list.setSelection(0);
			frames(tabs, 2);
			drag(pull, 600);
			waitUntil(() -> rows(list) == 10);
		} finally {
			dataSet.delete(Const.TABLE_DOWNLOADINFO, "browse-hot-5");
		}
	}

	@Test
	public void swipingFromTheCentreToTheRecommendedTabLoadsIt() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		tabs.findViewById(R.id.wo_layout).performClick();
		((ViewPager) tabs.findViewById(R.id.viewpage)).setCurrentItem(3);
		View page = tabPage(tabs.findViewById(R.id.threelist));
		assertEquals("推荐", text(page, R.id.titletext));
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.threelist)).getRefreshableView();
		waitUntil(() -> rows(list) == 5);
	}

	@Test
	public void recommendedTabsShortListEndsPagingButRefreshesByPullAndOnAFailureOrOfflineTheSavedListsShow() {
		DataSet dataSet = new DataSet(RuntimeEnvironment.getApplication());
		// Passing null empties both tables, so the sizes waited for below can only come from this
		// test's loads.
		dataSet.saveapps(Const.TABLE_HOTAPPS, null);
		dataSet.saveapps(Const.TABLE_RECOMMEND, null);
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		// Opening the hot tab makes it load and save its ten rows; its titles are later compared
		// with the saved copies.
		ListView hot = tab(tabs, R.id.kecheng_layout, R.id.lv).getRefreshableView();
		PullToRefreshListView recommended = tab(tabs, R.id.zixun_layout, R.id.threelist);
		waitUntil(() -> rows(recommended.getRefreshableView()) == 5);
		assertEquals(HomeTest.RECOMMENDED, names(recommended.getRefreshableView(), R.id.title));
		// Five rows is fewer than a page of ten, so paging from the end is off and only the pull
		// from the start remains.
		assertEquals(Mode.PULL_FROM_START, recommended.getMode());
		drag(recommended, 600);
		assertTrue(recommended.isRefreshing());
		waitUntil(() -> !recommended.isRefreshing());
		assertEquals(HomeTest.RECOMMENDED, names(recommended.getRefreshableView(), R.id.title));
		clickRow(recommended.getRefreshableView(), 0);
		assertEquals(1, started(tabs, Activity_AppDetails.class).getIntExtra("appid", 0));
		// The lists are saved on worker threads into the emptied tables.
		waitUntil(() -> dataSet.selectapp(Const.TABLE_HOTAPPS).size() == 10
				&& dataSet.selectapp(Const.TABLE_RECOMMEND).size() == 5);

		// Both list requests now get a 500 with an empty body, so a new Activity_Tabs has to fill
		// its lists from the tables; clearing the answers in finally keeps the failure out of the
		// rest of the test.
		server.answers.put("app_hot_list.json", Map.entry(500, ""));
		server.answers.put("app_recommend_list.json", Map.entry(500, ""));
		try {
			Activity_Tabs failed = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
			ListView savedHot = tab(failed, R.id.kecheng_layout, R.id.lv).getRefreshableView();
			ListView savedRecommended = tab(failed, R.id.zixun_layout, R.id.threelist).getRefreshableView();
			waitUntil(() -> rows(savedHot) == 10 && rows(savedRecommended) == 5);
			assertEquals(names(hot, R.id.title), names(savedHot, R.id.title));
		} finally {
			server.answers.clear();
		}

		// Offline, the hot tab raises a toast about the failed connection but still shows the
		// saved lists at once, with no wait.
		offline();
		Activity_Tabs offline = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		PullToRefreshListView saved = tab(offline, R.id.kecheng_layout, R.id.lv);
		assertEquals("网络连接失败，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertEquals(names(hot, R.id.title), names(saved.getRefreshableView(), R.id.title));
		saved = tab(offline, R.id.zixun_layout, R.id.threelist);
		assertEquals(HomeTest.RECOMMENDED, names(saved.getRefreshableView(), R.id.title));
	}
}
