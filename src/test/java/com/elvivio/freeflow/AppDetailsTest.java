/*
 * Robolectric tests of the app-details screen against the server AppStoreTestSupport starts.
 * details searches a keyword, taps a result row, and builds the details screen from the very
 * intent the search started. comment fills in the comment popup, submits it and returns the next
 * toast. The tests cover the fields shown, the intro/comment switch, the screenshot viewer,
 * comments paged ten at a time, and refusals for an unknown app, a logged-out user, empty or
 * emoji-only text and a failed answer.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.activity.Activity_BigImage;
import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.activity.Activity_Serach;
import com.elvivio.freeflow.entity.BigImageEntity;
import com.elvivio.freeflow.myview.ClearEditText;
import com.elvivio.freeflow.myview.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppDetailsTest extends BrowseTestSupport {

	/** Searches the keyword, taps a result and opens the details screen it asks for. */
	static ActivityController<Activity_AppDetails> details(String keyword, int row) {
		Activity_Serach search = Robolectric.buildActivity(Activity_Serach.class).setup().get();
		ClearEditText field = (ClearEditText) search.findViewById(R.id.editsearch);
		field.setText(keyword);
		// Fires the keyboard's search action, so the search runs as it would from the IME.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = ((PullToRefreshListView) search.findViewById(R.id.searchlist)).getRefreshableView();
		// Waits for more rows than the index, so row 0 needs at least one result.
		waitUntil(() -> rows(results) > row);
		clickRow(results, row);
		Intent intent = started(search, Activity_AppDetails.class);
		ActivityController<Activity_AppDetails> details = Robolectric.buildActivity(Activity_AppDetails.class, intent).setup();
		// An empty versionname means the server's answer has not been shown yet.
		waitUntil(() -> !text(details.get(), R.id.versionname).isEmpty());
		return details;
	}

	/** Writes a comment in the comment window and submits it; returns the toast it brings. */
	static String comment(Activity_AppDetails details, String content, float stars) {
		details.findViewById(R.id.edtextcomment).performClick();
		// The comment form is the latest PopupWindow the application shadow recorded, the one
		// opened by the tap above.
		View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) window.findViewById(R.id.commentContent)).setText(content);
		((RatingBar) details.findViewById(R.id.ratingBarchang)).setRating(stars);
		int toasts = ShadowToast.shownToastCount();
		window.findViewById(R.id.addCommentBtn).performClick();
		// Compares against the count taken before submitting, so an older toast can't end the
		// wait.
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void detailsShowTheServersDataAndSwitchBetweenIntroAndComments() {
		Activity_AppDetails details = details("chess", 0).get();
		assertEquals("版本号：3.2.1", text(details, R.id.versionname));
		assertEquals("系统环境：Android 2.3+", text(details, R.id.osversiontv));
		assertEquals("更新时间：2015-06-18", text(details, R.id.updateapptime));
		assertEquals("开发者：Kingside Studio", text(details, R.id.developer));
		assertEquals("网络访问\n读取手机状态\n", text(details, R.id.textpermission));
		assertEquals("棋类 益智 单机", text(details, R.id.apptag));
		assertEquals("经典国际象棋，多个难度等级。", text(details, R.id.appcount));
		assertEquals("新增残局模式", text(details, R.id.texttexing));
		assertEquals(4.5f, ((RatingBar) details.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals(3, ((HorizontalListView) details.findViewById(R.id.appshowimage)).getAdapter().getCount());

		details.findViewById(R.id.commentbtn).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.listcomment).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.appdetailsjie).getVisibility());
		details.findViewById(R.id.briefbtn).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.listcomment).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.appdetailsjie).getVisibility());
	}

	@Test
	public void aTapOnAScreenshotOpensThePicturesFullSizeAtThatOne() {
		Activity_AppDetails details = details("chess", 0).get();
		HorizontalListView strip = (HorizontalListView) details.findViewById(R.id.appshowimage);
		// Waits until at least two screenshots are laid out, so the second one has a position to
		// tap.
		waitUntil(() -> strip.getChildCount() >= 2);
		View second = strip.getChildAt(1);
		// Taps the centre of the second child in strip coordinates, so the viewer should open at
		// index 1.
		tap(strip, second.getLeft() + second.getWidth() / 2f, second.getHeight() / 2f);
		Intent intent = started(details, Activity_BigImage.class);
		@SuppressWarnings("unchecked")
		List<BigImageEntity> pictures = (List<BigImageEntity>) intent.getSerializableExtra("imagelist");
		assertEquals(3, pictures.size());
		// Index 2 is the third picture. Only the path's end is checked because the host carries
		// the server's free port.
		assertTrue(pictures.get(2).getImagepath().endsWith("/img/app1_3.png"));

		Activity_BigImage big = Robolectric.buildActivity(Activity_BigImage.class, intent).setup().get();
		ViewPager pager = (ViewPager) big.findViewById(R.id.bigimageviewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void postedCommentsAreListedNewestFirstTenAtATime() {
		// Adds user 13900001001 to the server. substring(7) gives "1001", so its name is u1001.
		logIn("13900001001");
		Activity_AppDetails details = details("QR", 0).get();
		for (int i = 1; i <= 11; i++) {
			// Eleven comments with the last rated 4 stars, so the newest can be told apart by both
			// its text and its rating.
			assertEquals("评论成功", comment(details, "扫码很快 " + i, i == 11 ? 4f : 3f));
		}
		// A fresh details screen reloads the comments, and its first page holds ten of the eleven.
		ListView comments = (ListView) details("QR", 0).get().findViewById(R.id.commentlist);
		waitUntil(() -> rows(comments) == 10);
		View newest = row(comments, 0);
		assertEquals("扫码很快 11", text(newest, R.id.conent));
		assertEquals("u1001", text(newest, R.id.commentusername));
		assertEquals(4f, ((RatingBar) newest.findViewById(R.id.appcommentgrade)).getRating(), 0);
		// The last adapter position is the footer, built here through getView.
		View showMore = comments.getAdapter().getView(comments.getCount() - 1, null, comments);
		assertEquals("显示更多", text(showMore, R.id.loadmore));
		showMore.performClick();
		// More than ten rows after the tap means the next page, with the eleventh comment, was
		// fetched.
		waitUntil(() -> rows(comments) > 10);
	}

	@Test
	public void unknownAppLoggedOutEmptyEmojiAndUnansweredCommentsAreRefused() {
		// The server doesn't know appid 99, so the screen answers with the no-data toast.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), Activity_AppDetails.class)
				.putExtra("appid", 99).putExtra("banner_id", 0);
		Robolectric.buildActivity(Activity_AppDetails.class, unknown).setup();
		waitUntil(() -> "未加载到相关数据".equals(ShadowToast.getTextOfLatestToast()));

		ActivityController<Activity_AppDetails> controller = details("象棋", 1);
		Activity_AppDetails details = controller.get();
		assertEquals("中国象棋", text(details, R.id.appname));
		// The comment count label is saved to compare at the end, after the refused and failed
		// attempts.
		String total = text(details, R.id.commentbtn);
		assertEquals("请先登陆！", comment(details, "好棋", 3f));
		// Checks that the logged-out refusal also started the login screen.
		started(details, Activity_Login.class);

		logIn("13900001002");
		// Cycles the screen through pause and resume after the login on another screen, as coming
		// back from login would.
		controller.pause().resume();
		assertEquals("输入内容不能为空", comment(details, "", 3f));
		// Two non-BMP emoji, each a surrogate pair, are refused as empty input.
		assertEquals("输入内容不能为空", comment(details, "\uD83D\uDE00\uD83D\uDE00", 3f));
		// Makes the server answer comment.json with 200 and an empty body. The app reports this as
		// a timeout.
		server.answers.put("comment.json", Map.entry(200, ""));
		try {
			assertEquals("网络连接超时!", comment(details, "好棋", 3f));
			// The loading dialog must also be closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Cleared in finally so the forced answer can't reach later requests or tests.
			server.answers.clear();
		}
		// A fresh screen shows the same count, so none of the refused or failed comments was
		// stored.
		assertEquals(total, text(details("象棋", 1).get(), R.id.commentbtn));
	}
}
