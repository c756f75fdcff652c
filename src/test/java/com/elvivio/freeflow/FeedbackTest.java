/*
 * Covers the feedback screen reached from the centre tab: submitted text reaches the server with
 * its emoji removed, while empty or emoji-only text is refused with a toast and nothing is sent.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvivio.freeflow.activity.Activity_FreeBack;

import org.junit.Test;

public class FeedbackTest extends AccountTestSupport {

	private static Activity_FreeBack feedbackScreen() {
		Activity_Tabs tabs = centre();
		tabs.findViewById(R.id.feedbacklayout).performClick();
		return startNext(tabs, Activity_FreeBack.class);
	}

	@Test
	public void sendsTheTextWithoutEmojiAndCloses() {
		Activity_FreeBack feedback = feedbackScreen();
		type(feedback, R.id.test_components, "好用\uD83D\uDC4D 13900002500");
		assertEquals("意见反馈成功", tapForToast(feedback, R.id.submitbtn));
		assertTrue(feedback.isFinishing());
		// The escaped characters are dropped, while the space and the digits after them are kept.
		assertTrue(server.suggestions().contains("好用 13900002500"));
	}

	@Test
	public void emptyOrEmojiOnlyTextIsNotSent() {
		Activity_FreeBack feedback = feedbackScreen();
		int sent = server.suggestions().size();
		assertEquals("输入的内容为空...", tapForToast(feedback, R.id.submitbtn));
		type(feedback, R.id.test_components, "\uD83D\uDE00\u2764\uFE0F");
		assertEquals("输入的内容为空...", tapForToast(feedback, R.id.submitbtn));
		assertFalse(feedback.isFinishing());
		// Neither refused tap added a suggestion on the server.
		assertEquals(sent, server.suggestions().size());
	}
}
