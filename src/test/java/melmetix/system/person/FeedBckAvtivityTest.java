/*
 * Tests FeedBckAvtivity: send builds a fresh activity, fills the content and contact fields and
 * taps commit. Feedback from the logged-in demo agent closes the screen with a success toast.
 * Empty content is refused at once, and without a login the server's refusal is shown and the
 * screen stays open.
 */
package melmetix.system.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melmetix.system.R;
import melmetix.system.TestEnv;

/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedBckAvtivityTest {
	/**
	 * Replaced on every send, so checks made after a send read the latest activity.
	 */
	private FeedBckAvtivity feedback;

	@Before
	public void setUp() {
		TestEnv.backend();
	}

	private void send(String content) {
		feedback = Robolectric.buildActivity(FeedBckAvtivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.conn_content)).setText(content);
		((EditText) feedback.findViewById(R.id.conn_way)).setText("13800000000");
		feedback.findViewById(R.id.commit).performClick();
	}

	@Test
	public void sendsFeedback() {
		TestEnv.loginDemo(RuntimeEnvironment.getApplication());
		send("报备后希望能收到短信提醒");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestEnv.waitFor("the feedback to be sent", () -> feedback.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyFeedbackOrNoUserIsRefused() {
		send("");
		EditText content = (EditText) feedback.findViewById(R.id.conn_content);
		assertEquals("不能为空", String.valueOf(content.getError()));
		// No dialog means the empty content was stopped before any request went out.
		assertEquals(null, ShadowDialog.getLatestDialog());

		// This test never logs in, so the request goes out without an agent.
		send("没有登录时提交");
		TestEnv.waitFor("the stand-in's answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}
}
