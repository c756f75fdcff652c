/*
 * Tests Activity_Serach: its list of five hot words, searching by tapping a word or by the
 * keyboard's search action, the empty-keyword and no-match cases, and the clear mark of
 * ClearEditText. A tapped hot word fills the field and searches at once. Results replace the hot
 * words, and clearing the field brings them back.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.activity.Activity_Serach;
import com.elvivio.freeflow.myview.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends BrowseTestSupport {

	@Test
	public void aHotWordOrATypedKeywordListsTheMatchingApps() {
		Activity_Serach search = Robolectric.buildActivity(Activity_Serach.class).setup().get();
		ListView words = (ListView) search.findViewById(R.id.searchhotlist);
		waitUntil(() -> rows(words) == 5);
		assertEquals("Chess,音乐,Weather,象棋,Flow,", names(words, R.id.textviewname));
		// Row 3 is 象棋; tapping it copies the word into the field and runs the search.
		clickRow(words, 3);
		ClearEditText field = (ClearEditText) search.findViewById(R.id.editsearch);
		assertEquals("象棋", field.getText().toString());
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.searchlist);
		ListView results = pull.getRefreshableView();
		waitUntil(() -> rows(results) == 2);
		assertEquals("Chess Master,中国象棋,", names(results, R.id.title));
		assertEquals(View.GONE, words.getVisibility());
		// A page shorter than ten is the last.
		assertEquals(Mode.DISABLED, pull.getMode());

		field.setText("音乐");
		// The search runs on the editor's search action, called here directly after setting the
		// text.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(results) == 3);
		assertEquals("酷听音乐,音乐雷达,FM Radio,", names(results, R.id.title));
		clickRow(results, 2);
		assertEquals(7, started(search, Activity_AppDetails.class).getIntExtra("appid", 0));
	}

	@Test
	public void anEmptyKeywordNoMatchAndTheClearMark() {
		Activity_Serach search = Robolectric.buildActivity(Activity_Serach.class).setup().get();
		ListView words = (ListView) search.findViewById(R.id.searchhotlist);
		waitUntil(() -> rows(words) == 5);
		ClearEditText field = (ClearEditText) search.findViewById(R.id.editsearch);
		// A search with an empty field only raises a toast asking for a keyword.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		field.requestFocus();
		field.setText("zzz");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View noData = search.findViewById(R.id.nodatalinea);
		waitUntil(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, words.getVisibility());
		// The clear mark sits between the text and the right padding.
		tap(field, field.getWidth() - (field.getTotalPaddingRight() + field.getPaddingRight()) / 2f, field.getHeight() / 2f);
		// Clearing the field shows the hot words again and hides the no-data view.
		assertEquals("", field.getText().toString());
		assertEquals(View.VISIBLE, words.getVisibility());
		assertEquals(View.GONE, noData.getVisibility());
	}
}
