/*
 * Drives the feedback screen end to end against the stub server: text is typed into the content
 * field and the send button is tapped. One test checks the success path, where the screen closes
 * with a custom toast and the server holds exactly the typed text. The other checks the two
 * refusal paths: the screen's own check for an empty field, and the server's refusal of spaces,
 * shown in a dialog.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.alertMessage;
import static com.talnezo.consultant.TestSupport.tap;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.talnezo.consultant.activity.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 13: feedback from Settings' 意见反馈 (FeedbackActivity). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	@Test
	public void job13_feedbackIsSentKeptByTheServerAndAcknowledged() throws Exception {
		StubServer server = TestSupport.server();
		// setup() runs the activity through create, start and resume, so its views exist and the
		// send button is live.
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.content_editText)).setText("顾问回复很快，希望增加更多城市");
		tap(screen.findViewById(R.id.btn_save));

		// Sending goes to the server off the main thread, so the toast and the stored feedback can
		// only be checked once the screen has finished itself.
		waitFor(() -> screen.isFinishing());
		assertTrue(ShadowToast.showedCustomToast("提交成功", R.id.txt_msg));
		// Exactly one entry proves a single tap sends once and that the text was not stored twice.
		assertEquals(1, server.feedback().size());
		assertEquals("顾问回复很快，希望增加更多城市", server.feedback().get(0).content);
	}

	@Test
	public void feedbackEmptyIsRefusedOnScreenAndBlankIsRefusedByTheServerInADialog() throws Exception {
		StubServer server = TestSupport.server();
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) screen.findViewById(R.id.content_editText);
		View send = screen.findViewById(R.id.btn_save);

		// With the field untouched the screen refuses locally with a toast, so nothing reaches the
		// server at this step.
		tap(send);
		assertTrue(ShadowToast.showedCustomToast("请填写意见后提交", R.id.txt_msg));

		// only spaces pass the screen's check; the server refuses them and the screen stays open
		content.setText("   ");
		tap(send);
		// Here the same wording comes back as a dialog message from the server's answer, not as
		// the local toast.
		waitFor(() -> "请填写意见后提交".equals(alertMessage()));
		assertFalse(screen.isFinishing());
		assertTrue(server.feedback().isEmpty());
	}
}
