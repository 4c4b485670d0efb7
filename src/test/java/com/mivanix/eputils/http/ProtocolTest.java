/*
 * Runs the app's RESTHttp against a stub server, through TestSupport.call, to check the server
 * rules the account flows depend on. setUp creates the stub, a host activity and a registered
 * account. Each test logs in and stores the returned token pair in preferences under TokenKey and
 * TokenValue, which later calls read. Every outcome is reduced to a string: the response JSON,
 * "error <code> <message>" or "failure <message>".
 */
package com.mivanix.eputils.http;

import static com.talnezo.consultant.TestSupport.alertMessage;
import static com.talnezo.consultant.TestSupport.press;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.mivanix.eputils.PreferenceTool;
import com.talnezo.consultant.TestSupport;
import com.talnezo.consultant.utils.Tool;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * The server's protocol checks the account jobs rest on, through the app's own RESTHttp: a wrong password, a
 * call signed with the wrong secret, an expired or unknown token.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	private static final String PHONE = "13900139001";
	private static final String PASSWORD = "secret1";
	private static final String LOGIN = "http://api.autosales.example/Adviser/Users/LoginPost";
	private static final String USER_INFO = "http://api.carshop.example/Adviser/Users/GetUserInfo";
	private static final String FEEDBACK = "http://api.carshop.example/Adviser/SendFeedBack";
	/**
	 * The message RESTHttp reports, and shows in its dialog, when the server rejects the token.
	 */
	private static final String LOG_IN_AGAIN = "您的登录信息有误，请重新登录";

	private StubServer server;
	private Activity host;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// A real activity hosts the requests and any dialog RESTHttp shows.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered in setUp so every test can log in with PHONE and PASSWORD.
		TestSupport.register(server, PHONE, PASSWORD);
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessageAndTheRightOneGivesTheTokenThatSignsLaterCalls() throws Exception {
		// A rejected login arrives through onResultError carrying the server's code and message.
		assertEquals("error 210 手机号或密码错误", logIn("wrong99"));

		JSONObject user = new JSONObject(logIn(PASSWORD));
		// These are the same keys that Tool.logout clears, and the later calls depend on them.
		PreferenceTool.put("TokenKey", user.getString("UserAccessToken"));
		PreferenceTool.put("TokenValue", user.getString("UserAccessSecret"));
		PreferenceTool.commit();
		assertEquals(PHONE, new JSONObject(call(USER_INFO, RESTHttp.HttpMethod.GET, true, "ClientVer", "1")).getString("Mobile"));
		call(FEEDBACK, RESTHttp.HttpMethod.POST, false, "Content", "好用", "ClientVer", "1");
		// The stub records the feedback under the logged-in phone, showing the call was tied to
		// the stored token.
		assertEquals(PHONE, server.feedback().get(0).phone);
	}

	@Test
	public void callsSignedWithAnotherSecretAreRefused() throws Exception {
		JSONObject user = new JSONObject(logIn(PASSWORD));
		PreferenceTool.put("TokenKey", user.getString("UserAccessToken"));
		// The real token paired with a wrong secret, so signature checks fail on both GET and
		// POST.
		PreferenceTool.put("TokenValue", "not-the-secret");
		PreferenceTool.commit();

		assertEquals("error 102 签名校验失败", call(USER_INFO, RESTHttp.HttpMethod.GET, true, "ClientVer", "1"));
		assertEquals("error 102 签名校验失败", call(FEEDBACK, RESTHttp.HttpMethod.POST, false, "Content", "好用", "ClientVer", "1"));
	}

	@Test
	public void anExpiredOrUnknownTokenEndsInTheLogInAgainDialog() throws Exception {
		JSONObject user = new JSONObject(logIn(PASSWORD));
		PreferenceTool.put("TokenKey", user.getString("UserAccessToken"));
		PreferenceTool.put("TokenValue", user.getString("UserAccessSecret"));
		PreferenceTool.commit();
		// An expired token is reported through onFailure, not onResultError, and the dialog must
		// be dismissed before the next request.
		server.expireToken(PHONE);
		assertEquals("failure " + LOG_IN_AGAIN, call(USER_INFO, RESTHttp.HttpMethod.GET, true, "ClientVer", "1"));
		dismissLogInAgain();

		// An unknown token follows the same path as an expired one.
		PreferenceTool.put("TokenKey", "no-such-token");
		PreferenceTool.commit();
		assertEquals("failure " + LOG_IN_AGAIN, call(USER_INFO, RESTHttp.HttpMethod.GET, true, "ClientVer", "1"));
		dismissLogInAgain();
	}

	@Test
	public void aCallTheServerAnswersWithAnHttpErrorFailsAndStops() {
		// Slot 0 holds the outcome; slot 1 is set only by onStopped. The test waits for onStopped,
		// then checks that a 404 arrived as a failure carrying the HTTP status text.
		String[] outcome = new String[2];
		new RESTHttp<String>(host, new RESTCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				outcome[0] = json;
			}

			@Override
			public void onResultError(int code, String msg) {
				outcome[0] = "error " + code;
			}

			@Override
			public void onFailure(Exception error, String msg) {
				outcome[0] = "failure " + msg;
			}

			@Override
			public void onStopped() {
				outcome[1] = "stopped";
			}
		}, String.class).doSend("http://api.carshop.example/Adviser/GetNoSuchList", new LinkedHashMap<String, String>(),
				RESTHttp.HttpMethod.GET, false);
		waitFor(() -> outcome[1] != null);
		assertEquals("failure Not Found", outcome[0]);
	}

	/** the dialog RESTHttp shows on 103; "稍候" closes it, and requests are sent again only after that */
	private static void dismissLogInAgain() {
		waitFor(() -> alertMessage() != null);
		assertEquals(LOG_IN_AGAIN, alertMessage());
		// The negative button is the one that closes the dialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
	}

	private String logIn(String password) {
		// The same form fields the login screen sends, with an empty push code and the device id
		// and version from Tool.
		return call(LOGIN, RESTHttp.HttpMethod.POST, false, "TypeId", "0", "userName", PHONE, "pwd", password,
				"machineCode", Tool.getPhoneImei(), "pushCode", "", "clientVer", Tool.getVersionCode());
	}

	/** sends as the app's screens do; the answer's JSON, or "error <code> <message>", or "failure <message>" */
	private String call(String url, RESTHttp.HttpMethod method, boolean signed, String... namesAndValues) {
		return TestSupport.call(host, url, method, signed, namesAndValues);
	}
}
