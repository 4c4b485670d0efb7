/*
 * Drives deep links and push messages end to end under Robolectric. route() opens the
 * scheme-handling activity with an ACTION_VIEW link and returns the intent it starts. Tests then
 * check that intent's component, flags and extras, or open it as a real screen. push() builds a
 * JPush custom-message broadcast, signs its extras the way the receiver verifies them, and idles
 * the main looper so a notification can be posted. target() then finds a notification by its text
 * and returns the intent it would open. start() starts the test server and keeps the application
 * context that push() and notifications() rely on.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.open;
import static com.talnezo.consultant.TestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.belridex.SafeCode;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.activity.SchemeInterfaceActivity;
import com.mivanix.eputils.views.webview.EPWebView;
import com.talnezo.consultant.activity.AlertActivity;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.EvaluateConsultantActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.activity.WebViewActivity;

import cn.jpush.android.api.JPushInterface;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Job 18 of issue 8: the yiche.adviser:// routes through SchemeInterfaceActivity, and a push message through JPushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class SchemeAndPushJobsTest {

	/**
	 * Application context, set in start() before every test; push() broadcasts through it and
	 * notifications() gets the notification service from it.
	 */
	private Context app;

	@After
	public void closeScreens() {
		TestSupport.closeScreens();
	}

	@Before
	public void start() {
		// The server is started before anything in the test opens a screen or sends a message.
		TestSupport.server();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void schemeRoutesStartTheirScreenWithTheQueryAsExtras() {
		// The query value p=2 travels as an extra; opening the intent as a real screen shows which
		// tab it selects, here the one titled "活动".
		Intent main = route("yiche.adviser://showmain?p=2");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Both flags are set together, so the main screen starts in a new task and any activities
		// above an existing instance are cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
		MainActivity tabs = open(MainActivity.class, main);
		assertEquals("活动", ((TextView) tabs.findViewById(R.id.title_textView)).getText().toString());

		// url and titleText arrive percent-encoded; the route decodes them, so the title shows
		// plain text and the page loads the decoded address.
		Intent web = route("yiche.adviser://showwebpage?url=http%3A%2F%2Fh5.carshop.example%2Fadviser%2FAgreement.aspx&titleText=%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		WebViewActivity page = open(WebViewActivity.class, web);
		assertEquals("服务协议", ((TextView) page.findViewById(R.id.title_textView)).getText().toString());
		String loaded = shadowOf(((EPWebView) page.findViewById(R.id.content_webView)).getWebView()).getLastLoadedUrl();
		// Only the prefix is compared, because the web view appends an h5_lastmodified_version
		// parameter whose value the test does not fix.
		assertTrue(loaded, loaded.startsWith("http://h5.carshop.example/adviser/Agreement.aspx?h5_lastmodified_version="));

		Intent alert = route("yiche.adviser://showalert?title=%E6%8F%90%E7%A4%BA&message=%E9%A1%BE%E9%97%AE%E5%B7%B2%E6%8E%A5%E5%8D%95");
		AlertActivity shown = open(AlertActivity.class, alert);
		// The alert screen shows the decoded title and message from the query as visible text.
		assertTrue(visibleTexts(shown.getWindow().getDecorView()).containsAll(List.of("提示", "顾问已接单")));

		Intent evaluate = route("yiche.adviser://evaluatecounselor?status=0&todoid=5&orderid=7&counselorid=3&counselorname=%E5%BC%A0%E5%BC%BA");
		assertEquals(EvaluateConsultantActivity.class.getName(), evaluate.getComponent().getClassName());
		// Each query parameter becomes a string extra under the same name, decoded, including the
		// counselor name.
		assertEquals(List.of("0", "5", "7", "3", "张强"), List.of(evaluate.getStringExtra("status"), evaluate.getStringExtra("todoid"),
				evaluate.getStringExtra("orderid"), evaluate.getStringExtra("counselorid"), evaluate.getStringExtra("counselorname")));

		Intent order = route("yiche.adviser://createorderbyh5?counselorid=1&counselorname=%E7%8E%8B%E7%A3%8A");
		assertEquals(DemandActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1", order.getStringExtra("counselorid"));
		assertEquals("王磊", order.getStringExtra("counselorname"));
	}

	@Test
	public void unknownRoutesOpenTheMainScreenWhichSwitchesTabsWhileRunningAndNoUriIsRefused() {
		// showorder has no screen of its own, so it falls through to the main screen with the same
		// flags as showmain, and p is kept.
		Intent unknown = route("yiche.adviser://showorder?p=3");
		assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, unknown.getFlags());

		// the main screen is singleTask: a route reaching it while it runs comes as a new intent
		ActivityController<MainActivity> running = TestSupport.closeAfter(Robolectric.buildActivity(MainActivity.class).setup());
		// newIntent delivers the route to the already-created screen; idling the main looper lets
		// its handling finish before the title is read.
		running.newIntent(unknown);
		shadowOf(Looper.getMainLooper()).idle();
		// p=3 switches the running screen to the tab titled "更多".
		assertEquals("更多", ((TextView) running.get().findViewById(R.id.title_textView)).getText().toString());

		// An ACTION_VIEW intent without data is refused: the scheme screen finishes, starts
		// nothing and shows the "参数错误!" toast.
		SchemeInterfaceActivity noUri = open(SchemeInterfaceActivity.class, new Intent(Intent.ACTION_VIEW));
		assertTrue(noUri.isFinishing());
		assertEquals(null, shadowOf(noUri).getNextStartedActivity());
		assertEquals(List.of("参数错误!"), visibleTexts(ShadowToast.getLatestToast().getView()));
	}

	@Test
	public void aPushMessageShowsANotificationThatOpensItsPage() throws Exception {
		push("顾问张强已完成服务，请评价", "2003", "yiche.adviser://evaluatecounselor?status=0&orderid=7&counselorid=3&counselorname=%E5%BC%A0%E5%BC%BA", null);
		// SystemClock.sleep separates the two posts in time before the second message for the same
		// screen arrives.
		SystemClock.sleep(1000);
		// a later message for the same screen keeps the earlier notification's own page
		push("顾问王磊已完成服务，请评价", "2003", "yiche.adviser://evaluatecounselor?status=0&orderid=8&counselorid=1&counselorname=%E7%8E%8B%E7%A3%8A", null);
		// The newer notification opens order 8, the one carried by the second message.
		assertEquals("8", target("顾问王磊已完成服务，请评价").getStringExtra("orderid"));

		List<Notification> shown = notifications().getAllNotifications();
		// Two notifications remain, so the second message did not replace the first.
		assertEquals(2, shown.size());
		assertEquals("买车顾问", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
		Intent target = target("顾问张强已完成服务，请评价");
		assertEquals(EvaluateConsultantActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("7", target.getStringExtra("orderid"));
		assertEquals("张强", target.getStringExtra("counselorname"));
		// The intent behind a notification also carries isFromPush=true, which a link route does
		// not set.
		assertTrue(target.getBooleanExtra("isFromPush", false));
	}

	@Test
	public void pushMessagesNeedAValidSignAndWithoutAPageOpenMyConsultantOrTheMainScreen() throws Exception {
		// A fixed sign that does not match the computed one; the receiver drops the message and
		// posts nothing.
		push("伪造的消息", "2003", "yiche.adviser://showmain?p=0", "0123456789ABCDEF0123456789ABCDEF");
		assertEquals(0, notifications().size());

		// An empty Page with MsgActionId 200101 becomes an ACTION_VIEW link to showmain?p=1 rather
		// than an explicit component.
		push("您的订单已分配顾问", "200101", "", null);
		Intent myConsultant = target("您的订单已分配顾问");
		assertEquals(Intent.ACTION_VIEW, myConsultant.getAction());
		assertEquals(Uri.parse("yiche.adviser://showmain?p=1"), myConsultant.getData());

		// An empty Page with another action id, here 1001, opens the main screen by component.
		push("欢迎使用买车顾问", "1001", "", null);
		Intent main = target("欢迎使用买车顾问");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	/** the screen SchemeInterfaceActivity starts for this URI, opened as a link is (ACTION_VIEW) */
	private Intent route(String uri) {
		// Opening the activity runs its routing in onCreate.
		SchemeInterfaceActivity scheme = open(SchemeInterfaceActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		// The scheme screen finishes itself once it has routed.
		assertTrue(scheme.isFinishing());
		// Returns null when the scheme screen started nothing.
		return shadowOf(scheme).getNextStartedActivity();
	}

	/** a custom message as JPush delivers it, signed as the push sender signs it (a wrong sign when given) */
	private void push(String message, String msgActionId, String page, String wrongSign) throws Exception {
		String title = "";
		String signKey = "consultant-push";
		// The signed string joins title, message, action id, the order id "7", the message id
		// "m1", the type id "1", the page and the key in that order. The whole string is
		// uppercased, hashed with MD5, and the hex is uppercased. The fixed values must match the
		// extras put below, or the receiver's check fails.
		String sign = SecurityUtil.md5((title + message + msgActionId + "7" + "m1" + "1" + page + signKey).toUpperCase()).toUpperCase();
		// The key goes out encoded with SafeCode.Encode, not as plain text; Sign is the computed
		// value unless wrongSign is given.
		JSONObject extra = new JSONObject().put("MsgActionId", msgActionId).put("orderId", "7").put("MessageId", "m1")
				.put("MessageTypeId", "1").put("Page", page).put("SignKey", SafeCode.Encode(app, signKey))
				.put("Sign", wrongSign != null ? wrongSign : sign);
		// The action, the app-package category and the three JPush extras give the broadcast the
		// shape of a JPush custom-message delivery.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_TITLE, title)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		app.sendBroadcast(intent);
		// Idling runs the receiver's queued main-thread work, so its notification exists before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** what the notification showing this text opens */
	private Intent target(String text) {
		for (Notification n : notifications().getAllNotifications()) {
			// Matching is by the exact EXTRA_TEXT, and the first notification that matches wins.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				// The PendingIntent's saved intent is the one the notification would start when
				// tapped.
				return shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// Fails the calling test when no notification shows this text.
		throw new AssertionError("no notification " + text);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
