/*
 * Covers the home tab: the hot, recommended and category sections filled from the server's index
 * answer, the banner pager and its dots, the taps that lead to other screens, pull-to-refresh, the
 * saved copy used offline and the end of the banner thread. startHome builds the tab screen and
 * waits for the category section, which each test treats as the sign that the index answer has
 * been shown. Tests that replace the index answer clear it in finally, so that later tests get the
 * default answers.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.activity.Activity_CategerList;
import com.elvivio.freeflow.activity.Activity_Serach;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends BrowseTestSupport {
	static final String HOT = "酷听音乐,Weather Now,Star Runner,Pocket Flashlight,Chess Master,Flow Monitor,QR Scanner,中国象棋,";
	static final String RECOMMENDED = "Chess Master,Star Runner,酷听音乐,Weather Now,Flow Monitor,";

	static Activity_Tabs startHome() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		waitUntil(() -> ((ViewGroup) tabs.findViewById(R.id.lineasubjectlist)).getChildCount() > 0);
		return tabs;
	}

	@Test
	public void homeShowsTheServersHotRecommendedAppsAndCategories() {
		Activity_Tabs tabs = startHome();
		assertEquals(HOT, names(tabs.findViewById(R.id.renmenlinae), R.id.appname));
		assertEquals(RECOMMENDED, names(tabs.findViewById(R.id.tuijielinea), R.id.appname));
		ViewGroup categories = (ViewGroup) tabs.findViewById(R.id.lineasubjectlist);
		// 阅读 has no apps and is left out.
		assertEquals("游戏,音乐,工具,", names(categories, R.id.subjectname));
		// The first category's own row of apps, in its order.
		assertEquals("Chess Master,中国象棋,Star Runner,Block Puzzle,",
				names(categories.getChildAt(0).findViewById(R.id.subjeclistitem), R.id.appname));
	}

	@Test
	public void bannersAdvanceWithTheirDotsAndATapOpensTheBannersApp() {
		Activity_Tabs tabs = startHome();
		ViewGroup dots = (ViewGroup) tabs.findViewById(R.id.diandian);
		ViewPager banner = (ViewPager) tabs.findViewById(R.id.pagehme);
		// Three dots, one for each banner.
		assertEquals(3, dots.getChildCount());
		assertFocusedDot(dots, 0);
		// Banners advance every five seconds.
		waitUntil(() -> banner.getCurrentItem() == 1);
		// 30 frames of 16 ms let the page change finish drawing, and then the second dot is
		// focused.
		frames(tabs, 30);
		assertFocusedDot(dots, 1);
		// A tap inside the pager opens the details of the app behind the current banner and passes
		// that banner's id as well.
		tap(banner, 100, 50);
		Intent intent = started(tabs, Activity_AppDetails.class);
		assertEquals(5, intent.getIntExtra("appid", 0));
		assertEquals(2, intent.getIntExtra("banner_id", 0));
	}

	static void assertFocusedDot(ViewGroup dots, int focused) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Compares the resource each dot's background was created from, so only the focused
			// index may use the focused drawable.
			assertEquals(i == focused ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void tapsOpenDetailsTheCategoryListSearchAndTheHotTab() {
		Activity_Tabs tabs = startHome();
		ViewGroup hot = (ViewGroup) tabs.findViewById(R.id.renmenlinae);
		hot.getChildAt(0).performClick();
		Intent details = started(tabs, Activity_AppDetails.class);
		assertEquals(5, details.getIntExtra("appid", 0));
		assertEquals("酷听音乐", details.getStringExtra("appname"));
		assertEquals(32768L, details.getLongExtra("filesize", 0));
		// Checked as a lower bound, not an exact count.
		assertTrue(details.getIntExtra("downnum", 0) >= 3050);
		assertTrue(details.getStringExtra("logo").endsWith("/img/app5.png"));

		((ViewGroup) tabs.findViewById(R.id.lineasubjectlist)).getChildAt(2).findViewById(R.id.moretext).performClick();
		Intent list = started(tabs, Activity_CategerList.class);
		assertEquals(3, list.getIntExtra("categerId", 0));
		assertEquals("工具", list.getStringExtra("categername"));

		// Climbs to the hot section's page under the main ViewPager, where the search icon and the
		// hot "more" link are found.
		View home = tabPage(hot);
		home.findViewById(R.id.rightImage).performClick();
		started(tabs, Activity_Serach.class);
		home.findViewById(R.id.hotmore).performClick();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpage);
		ListView hotList = ((PullToRefreshListView) tabs.findViewById(R.id.lv)).getRefreshableView();
		// The hot "more" link switches the pager to page 1, whose list then loads a first page of
		// ten rows.
		waitUntil(() -> pager.getCurrentItem() == 1 && rows(hotList) == 10);
	}

	@Test
	public void pullDownReloadsAndOfflineTheSavedListsShow() throws Exception {
		Activity_Tabs tabs = startHome();
		ViewGroup hot = (ViewGroup) tabs.findViewById(R.id.renmenlinae);
		View before = hot.getChildAt(0);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) tabs.findViewById(R.id.pull_refresh_scrollview);
		// A 600-pixel drag from the top pulls the scroll view down into its refreshing state.
		drag(scroll, 600);
		assertTrue(scroll.isRefreshing());
		waitUntil(() -> !scroll.isRefreshing());
		// A new first child shows that the section was rebuilt from the new answer.
		assertNotSame(before, hot.getChildAt(0));
		assertEquals(HOT, names(hot, R.id.appname));
		// The lists are saved by an AsyncTask; a task queued after it runs once it has finished.
		CountDownLatch saved = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(saved::countDown);
		saved.await();

		offline();
		// With no network, this new screen builds all three sections from the saved copy.
		Activity_Tabs offline = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		assertEquals(HOT, names(offline.findViewById(R.id.renmenlinae), R.id.appname));
		assertEquals(RECOMMENDED, names(offline.findViewById(R.id.tuijielinea), R.id.appname));
		assertEquals(3, ((ViewGroup) offline.findViewById(R.id.diandian)).getChildCount());
	}

	@Test
	public void aRefusedOrPartialHomeAnswerEndsTheSpinnerAndShowsWhatCame() {
		// A flag of 0 refuses the answer even though the HTTP status is 200.
		server.answers.put("index.json", Map.entry(200, "{\"flag\":0,\"msg\":\"服务器错误\"}"));
		try {
			Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
			// The loading dialog must close even when the answer is refused.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// A category without its app list.
			server.answers.put("index.json", Map.entry(200, "{\"flag\":1,\"obj\":{\"hotApps\":[{\"id\":5,"
					+ "\"appName\":\"酷听音乐\"}],\"categorys\":[{\"id\":1,\"categoryName\":\"游戏\",\"apps\":"
					+ "[{\"id\":1,\"appName\":\"Chess Master\"}]},{\"id\":4,\"categoryName\":\"阅读\"}]}}"));
			PullToRefreshScrollView scroll = (PullToRefreshScrollView) tabs.findViewById(R.id.pull_refresh_scrollview);
			drag(scroll, 600);
			waitUntil(() -> !scroll.isRefreshing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Only the one hot app in the partial answer appears, and 阅读, which has no app list,
			// is left out.
			assertEquals("酷听音乐,", names(tabs.findViewById(R.id.renmenlinae), R.id.appname));
			assertEquals("游戏,", names(tabs.findViewById(R.id.lineasubjectlist), R.id.subjectname));
		} finally {
			server.answers.clear();
		}
	}

	@Test
	public void theBannerThreadEndsWithTheScreen() {
		ActivityController<Activity_Tabs> controller = Robolectric.buildActivity(Activity_Tabs.class).setup();
		waitUntil(() -> ((ViewGroup) controller.get().findViewById(R.id.diandian)).getChildCount() > 0);
		controller.pause().stop().destroy();
		// Polls the stacks of all live threads until none shows a frame of a nested class of
		// Activity_Home, which means the banner loop ended after destroy.
		waitUntil(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.toString(stack).contains("Activity_Home$")));
	}
}
