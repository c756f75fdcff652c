/*
 * Drives the category tab and the category list screen against the test server. grid() opens the
 * tab and waits for its four cells, and open() taps a cell and builds the list screen from the
 * intent the tab started; each test chains the two. Tests change the server's answers or go
 * offline and check what the screens fall back to. Answers are cleared in a finally block so that
 * later tests get the default server again.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.activity.Activity_CategerList;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.utils.Const;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CategoryTest extends BrowseTestSupport {
	/**
	 * The four category names in grid order, each followed by a comma because that is how names()
	 * joins them.
	 */
	static final String CATEGORIES = "游戏,音乐,工具,阅读,";

	/** Opens the category tab of a new tab screen and waits for its grid. */
	static GridView grid(Activity_Tabs tabs) {
		tabs.findViewById(R.id.subject_layout).performClick();
		GridView grid = ((PullToRefreshGridView) tabs.findViewById(R.id.categerlist)).getRefreshableView();
		// The grid fills from a network answer off the main thread, so the test polls until
		// exactly four cells exist before it reads them.
		waitUntil(() -> grid.getChildCount() == 4);
		return grid;
	}

	/** Taps a category in the grid and opens the list screen it asks for. */
	static Activity_CategerList open(Activity_Tabs tabs, GridView grid, int position) {
		clickRow(grid, position);
		// started() skips any other activity the tab launched, so the list screen is built from
		// the exact intent the tap produced, extras included.
		return Robolectric.buildActivity(Activity_CategerList.class, started(tabs, Activity_CategerList.class)).setup().get();
	}

	@Test
	public void categoryTabShowsTheGridAndATapListsThatCategorysApps() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		GridView grid = grid(tabs);
		assertEquals(CATEGORIES, names(grid, R.id.categertext));
		// Position 2 is the third cell, whose title the next line checks.
		Activity_CategerList tools = open(tabs, grid, 2);
		assertEquals("工具", text(tools, R.id.titletext));
		PullToRefreshListView pull = (PullToRefreshListView) tools.findViewById(R.id.categerlistview);
		ListView list = pull.getRefreshableView();
		// rows() subtracts header and footer views, so 5 counts only app rows.
		waitUntil(() -> rows(list) == 5);
		assertEquals("Pocket Flashlight,Weather Now,File Manager,QR Scanner,Flow Monitor,", names(list, R.id.title));
		// A page shorter than ten is the last.
		assertEquals(Mode.DISABLED, pull.getMode());
		clickRow(list, 0);
		// The first listed app carries appid 8 into the details screen.
		assertEquals(8, started(tools, Activity_AppDetails.class).getIntExtra("appid", 0));
	}

	@Test
	public void anEmptyCategoryShowsNoDataAndOfflineTheSavedGridShows() {
		DataSet dataSet = new DataSet(RuntimeEnvironment.getApplication());
		// Passing null empties the saved category table, so the later wait can only succeed once
		// this run has stored the grid again.
		dataSet.savesub(null);
		Activity_Tabs online = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		Activity_CategerList reading = open(online, grid(online), 3);
		assertEquals("阅读", text(reading, R.id.titletext));
		View noData = reading.findViewById(R.id.nodatalinea);
		waitUntil(() -> noData.getVisibility() == View.VISIBLE);
		// The list itself stays empty behind the no-data view.
		assertEquals(0, rows(((PullToRefreshListView) reading.findViewById(R.id.categerlistview)).getRefreshableView()));
		// The grid is saved on a worker thread into the emptied table.
		waitUntil(() -> dataSet.selectSub(Const.TABLE_SUE).size() == 4);

		offline();
		// A tab screen built after offline() can only get its grid from the four saved rows.
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		GridView grid = grid(tabs);
		assertEquals(CATEGORIES, names(grid, R.id.categertext));
		Activity_CategerList games = open(tabs, grid, 0);
		// With no network, opening a category shows this toast and the no-data view in place of a
		// list.
		assertEquals("网络连接失败，请检查网络设置！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, games.findViewById(R.id.nodatalinea).getVisibility());
	}

	@Test
	public void aRefusedRefreshEndsAndAFailedFirstPageShowsNoDataToRetry() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		GridView grid = grid(tabs);
		PullToRefreshGridView pull = (PullToRefreshGridView) tabs.findViewById(R.id.categerlist);
		// Answers are keyed by request name; a flag of 0 makes the category request fail even
		// though the HTTP status is 200.
		server.answers.put("category_list.json", Map.entry(200, "{\"flag\":0,\"msg\":\"服务器错误\"}"));
		server.answers.put("category_app_list.json", Map.entry(500, ""));
		try {
			drag(pull, 600);
			assertTrue(pull.isRefreshing());
			waitUntil(() -> !pull.isRefreshing());
			// The failed refresh leaves the earlier grid in place instead of clearing it.
			assertEquals(CATEGORIES, names(grid, R.id.categertext));
			Activity_CategerList games = open(tabs, grid, 0);
			View noData = games.findViewById(R.id.nodatalinea);
			waitUntil(() -> noData.getVisibility() == View.VISIBLE);
			server.answers.clear();
			// With the default answers back, a tap on the no-data view retries the first page,
			// which then yields four rows.
			noData.performClick();
			ListView list = ((PullToRefreshListView) games.findViewById(R.id.categerlistview)).getRefreshableView();
			waitUntil(() -> rows(list) == 4);
		} finally {
			server.answers.clear();
		}
	}
}
