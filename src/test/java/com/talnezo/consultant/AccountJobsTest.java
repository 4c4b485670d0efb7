/*
 * Robolectric tests drive the login and main screens against a stub server. They type into form
 * fields and tap buttons as a user would, then assert on alerts, toasts, saved preferences and
 * result codes. setUp installs a JVM-wide CookieHandler whose put records the URI of each answered
 * request in answered, so a test can check which endpoints were reached. tearDown removes the
 * handler and closes the screens, so the handler cannot leak into later tests. Helpers at the end
 * find the fragment on top of the login frame, pick out a started activity of one class, repeat
 * wrong logins until the drag check is requested, and build a drag gesture from touch events sent
 * through the window.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.alertMessage;
import static com.talnezo.consultant.TestSupport.open;
import static com.talnezo.consultant.TestSupport.press;
import static com.talnezo.consultant.TestSupport.tap;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.verification.BoxVerificationActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.bean.AuthBean;
import com.talnezo.consultant.fragment.CarOrderLoginFragment;
import com.talnezo.consultant.fragment.CarOrderRegisterFragment;
import com.talnezo.consultant.fragment.GetpwdFragment;
import com.talnezo.consultant.fragment.UpdateInfoFragment;

import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import stubserver.StubServer;

/** The account jobs: log in, third-party login and binding, register, reset password, token expiry, box verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static final String PHONE = "13800138001";
	private static final String PASSWORD = "secret1";
	/**
	 * The tests compare alert text to this string exactly. The drag-check helper below relies on
	 * it to recognise each refused attempt.
	 */
	private static final String WRONG_PASSWORD_MESSAGE = "手机号或密码错误";
	private static final String CODE_SENT = "6位数字确认码已经发送到您的手机";

	/**
	 * A new server is made for each test. Tests add users with register and read the confirm code
	 * the server sent with lastCode.
	 */
	private StubServer server;

	/** the URLs of the requests answered during the test: OkHttp hands each answer to the JVM's cookie handler */
	private final List<String> answered = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() {
		server = TestSupport.server();
		// The handler is installed before any screen opens, so the answer to the first request is
		// recorded too. get returns an empty map, so no stored cookie is sent with any request.
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
				// The full URI string is stored, so the contains checks below must match scheme,
				// host and path exactly.
				answered.add(uri.toString());
			}
		});
	}

	@After
	public void tearDown() {
		// Resetting the default stops requests made after this test from writing into this
		// instance's list.
		CookieHandler.setDefault(null);
		TestSupport.closeScreens();
	}

	// ------------------------------------------------------------------ job 8

	@Test
	public void logInWithPhoneAndPasswordAfterAWrongOneRefreshesTheMainScreen() {
		// The user exists on the server before the screen opens, so only the password decides each
		// login attempt below.
		TestSupport.register(server, PHONE, PASSWORD);
		// The to-login link must be visible before any login, which proves the screen started
		// logged out.
		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		View toLogin = main.findViewById(R.id.tv_my_consultant_to_login);
		assertEquals(View.VISIBLE, toLogin.getVisibility());
		tap(toLogin);
		// next consumes the other activities the main screen started and fails if none of them is
		// LoginActivity.
		LoginActivity login = open(LoginActivity.class, next(main, LoginActivity.class));

		// A refused password must leave the screen open, so the second submit below fills in the
		// same form again.
		submitLogin(login, PHONE, "wrong12");
		waitFor(() -> WRONG_PASSWORD_MESSAGE.equals(alertMessage()));
		assertFalse(login.isFinishing());

		submitLogin(login, PHONE, PASSWORD);
		waitFor(login::isFinishing);
		// If the login endpoint is missing, the assertion message prints every recorded URL.
		assertTrue(answered.toString(), answered.contains("https://api.autosales.example/Adviser/Users/LoginPost"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(toastShown("登录成功"));
		// The login state and phone are read back through PreferenceTool, so the screen must have
		// saved them before it finished.
		assertTrue(PreferenceTool.get("isLogin", false));
		assertEquals(PHONE, PreferenceTool.get("UserPhone"));
		// The main screen that is already open hides its to-login link once it learns of the
		// login, without being reopened.
		waitFor(() -> toLogin.getVisibility() == View.GONE);
		// the tab asks for the user's orders: answered before the test ends, not after the next test reset the server
		waitFor(() -> answered.stream().anyMatch(url -> url.contains("/Adviser/MyOrders/")));
	}

	// ------------------------------------------------------------------ job 9

	@Test
	public void thirdPartyLoginsReportTheServiceUnavailableAndANewAccountIsBoundWithAConfirmCode() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		// The first two third-party buttons end in the same toast. The reset between them makes
		// the second check see a new toast rather than the first one again.
		tap(login.findViewById(R.id.qq_imageButton));
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(login.findViewById(R.id.sina_imageButton));
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		tap(login.findViewById(R.id.wx_imageButton));
		// The third button starts an intent whose data is a market details link for that app's
		// package.
		assertEquals("market://details?id=com.tencent.mm", shadowOf(login).getNextStartedActivity().getDataString());

		// what WXEntryActivity posts once WeChat has answered with the user's account
		AuthBean weChat = new AuthBean();
		weChat.setUid("wx-openid-1");
		weChat.setAccess_token("wx-token-1");
		weChat.setNickname("微信用户");
		// Posting the bean under the Auth_WX tag reaches the login screen through EventBus. The
		// screen answers by putting UpdateInfoFragment on top, which the wait checks.
		EventBus.getDefault().post(weChat, "Auth_WX");
		waitFor(() -> top(login) instanceof UpdateInfoFragment);

		View bind = top(login).getView();
		type(bind, R.id.phoneEt, PHONE);
		tap(bind.findViewById(R.id.getVCodeTv));
		waitFor(() -> toastShown(CODE_SENT));
		// After a code is sent, the countdown view getVCodeTvReplace takes the place of the send
		// button.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.getVCodeTvReplace).getVisibility());
		type(bind, R.id.nameEt, "张三");
		// This is the code the stub server made for this phone, so the bind passes the server's
		// check.
		type(bind, R.id.VcodeEt, server.lastCode(PHONE));
		tap(bind.findViewById(R.id.toPayTv));

		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(toastShown("绑定成功"));
		assertTrue(PreferenceTool.get("isLogin", false));
		assertEquals(PHONE, PreferenceTool.get("UserPhone"));
	}

	// ------------------------------------------------------------------ job 10

	@Test
	public void registerWithAConfirmCodeLogsTheUserIn() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login.findViewById(R.id.loginRsgisterTv));
		View register = top(login).getView();
		assertTrue(top(login) instanceof CarOrderRegisterFragment);

		type(register, R.id.phoneEt, PHONE);
		tap(register.findViewById(R.id.getVCodeTv));
		TextView countdown = (TextView) register.findViewById(R.id.getVCodeTvReplace);
		// The send button hides as soon as it is tapped. The countdown text starts with 还剩 only
		// once it begins to tick, so that text needs a wait.
		assertEquals(View.GONE, register.findViewById(R.id.getVCodeTv).getVisibility());
		waitFor(() -> countdown.getText().toString().startsWith("还剩"));
		assertEquals(View.VISIBLE, countdown.getVisibility());
		waitFor(() -> toastShown(CODE_SENT));

		type(register, R.id.VcodeEt, server.lastCode(PHONE));
		type(register, R.id.pwdEt, PASSWORD);
		type(register, R.id.nameEt, "张三");
		tap(register.findViewById(R.id.toPayTv));

		waitFor(login::isFinishing);
		// The test sends no login request of its own, so the logged-in state checked below must
		// come from registration alone.
		assertTrue(answered.toString(), answered.contains("https://api.carshop.example/Adviser/Users/RegPost"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PreferenceTool.get("isLogin", false));
		assertEquals(PHONE, PreferenceTool.get("UserPhone"));
	}

	@Test
	public void registerRefusesAnEmptyOrMalformedPhoneBeforeSendingAndAnExistingPhoneOffersLogin() {
		// The phone is registered first, so the final submit meets the already-registered alert.
		TestSupport.register(server, PHONE, PASSWORD);
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login.findViewById(R.id.loginRsgisterTv));
		View register = top(login).getView();
		View sendCode = register.findViewById(R.id.getVCodeTv);

		// An empty phone field gives the input-required alert before anything is sent.
		tap(sendCode);
		assertEquals("请输入手机号码", alertMessage());
		// A ten-digit number starting with 2 is refused by the format check.
		type(register, R.id.phoneEt, "2380013800");
		tap(sendCode);
		// refused before sending: no progress dialog came up after the alert, and no countdown started
		assertEquals("手机号码格式不正确，请重新输入", alertMessage());
		assertEquals(View.VISIBLE, sendCode.getVisibility());

		type(register, R.id.phoneEt, PHONE);
		// The code is arbitrary: the test only waits for the already-registered alert.
		type(register, R.id.VcodeEt, "123456");
		type(register, R.id.pwdEt, "another1");
		type(register, R.id.nameEt, "李四");
		tap(register.findViewById(R.id.toPayTv));
		waitFor(() -> "该手机号已注册，请直接登录".equals(alertMessage()));
		AlertDialog exists = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button offers to change the number. The neutral one, pressed next, switches
		// the frame to CarOrderLoginFragment.
		assertEquals("更换号码", exists.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(exists, DialogInterface.BUTTON_NEUTRAL); // 去登录
		assertTrue(top(login) instanceof CarOrderLoginFragment);
	}

	// ------------------------------------------------------------------ job 11

	@Test
	public void resetPasswordWithAValidateCodeThenLogInWithTheNewOne() {
		TestSupport.register(server, PHONE, PASSWORD);
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login.findViewById(R.id.getpwd_textView));
		assertTrue(top(login) instanceof GetpwdFragment);
		View reset = top(login).getView();

		type(reset, R.id.phoneEt, PHONE);
		tap(reset.findViewById(R.id.getVCodeTv));
		waitFor(() -> toastShown(CODE_SENT));
		type(reset, R.id.VcodeEt, server.lastCode(PHONE));
		type(reset, R.id.pwdEt, "newpass1");
		tap(reset.findViewById(R.id.toPayTv));
		waitFor(() -> "密码修改成功，请用新密码登录".equals(alertMessage()));
		// Wall-clock time taken around the press bounds the switch back to the login form at under
		// 1000 ms.
		long closing = System.currentTimeMillis();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(top(login) instanceof CarOrderLoginFragment);
		assertTrue("the page closes without a pause", System.currentTimeMillis() - closing < 1000);

		// Logging in with the new password proves the reset reached the server.
		submitLogin(login, PHONE, "newpass1");
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PreferenceTool.get("isLogin", false));
	}

	// ------------------------------------------------------------------ job 20

	@Test
	public void anExpiredTokenAsksToLogInAgainThenLogsOutAndOpensTheLoginScreen() {
		TestSupport.register(server, PHONE, PASSWORD);
		LoginActivity login = open(LoginActivity.class, new Intent());
		submitLogin(login, PHONE, PASSWORD);
		waitFor(login::isFinishing);
		// After a good login, the server invalidates this phone's token, so the main screen's next
		// request is refused.
		server.expireToken(PHONE);

		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		waitFor(() -> "您的登录信息有误，请重新登录".equals(alertMessage()));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // 去登录

		// The default is true, so this passes only if isLogin was stored as false. The token key
		// must be cleared to an empty string.
		assertFalse(PreferenceTool.get("isLogin", true));
		assertEquals("", PreferenceTool.get("TokenKey"));
		Intent toLogin = next(main, LoginActivity.class);
		// The login screen is started with the onlyLogin extra set to true.
		assertTrue(toLogin.getBooleanExtra("onlyLogin", false));
		waitFor(() -> main.findViewById(R.id.tv_my_consultant_to_login).getVisibility() == View.VISIBLE);
	}

	@Test
	public void repeatedWrongPasswordsAskForTheDragCheckAndTheLoginIsThenSentAgain() {
		TestSupport.register(server, PHONE, PASSWORD);
		LoginActivity login = open(LoginActivity.class, new Intent());
		ShadowActivity.IntentForResult check = loginAskingForTheDragCheck(login);
		assertEquals(BoxVerificationActivity.class.getName(), check.intent.getComponent().getClassName());
		// This is the request code the login screen used. receiveResult below passes the same
		// intent back with the box's result.
		assertEquals(9527, check.requestCode);

		BoxVerificationActivity box = open(BoxVerificationActivity.class, check.intent);
		drag(box, box.findViewById(com.mivanix.eputils.R.id.box), box.findViewById(com.mivanix.eputils.R.id.Verification_Area));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screen passes the check 300 ms after the drop
		assertTrue(box.isFinishing());
		// The box's result code and intent are handed to the login screen by hand. The login
		// screen then resends the login and finishes.
		shadowOf(login).receiveResult(check.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());

		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(PHONE, PreferenceTool.get("UserPhone"));
	}

	@Test
	public void aMissedDropKeepsTheDragCheckAndLeavingItDropsTheLoginWithAMessage() {
		TestSupport.register(server, PHONE, PASSWORD);
		LoginActivity login = open(LoginActivity.class, new Intent());
		ShadowActivity.IntentForResult check = loginAskingForTheDragCheck(login);
		BoxVerificationActivity box = open(BoxVerificationActivity.class, check.intent);
		View piece = box.findViewById(com.mivanix.eputils.R.id.box);

		drag(box, piece, piece); // dropped where it started, off the target
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// A drop off the target keeps the check open even after the 300 ms delay.
		assertFalse(box.isFinishing());

		// Back finishes the check with a result that the login screen answers with the failure
		// alert, and no login happens.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(box.isFinishing());
		shadowOf(login).receiveResult(check.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		waitFor(() -> "身份验证失败，请重试！".equals(alertMessage()));
		assertFalse(login.isFinishing());
		assertFalse(PreferenceTool.get("isLogin", false));
	}

	@Test
	@Config(qualifiers = "w97dp-h470dp")
	public void theDragCheckNeverPassesWithoutADrag() {
		// one pixel to spare beside the target: its one position is the left edge, and the check waits for the drag there
		BoxVerificationActivity box = open(BoxVerificationActivity.class, new Intent().putExtra("SCode", "abc"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// With no drag, the check is still open after its 300 ms delay.
		assertFalse(box.isFinishing());

		// a window too low for the target under the title: the check fails
		RuntimeEnvironment.setQualifiers("w480dp-h180dp");
		// Only screens created after setQualifiers get the low window, which is why this second
		// screen is opened after it.
		BoxVerificationActivity low = open(BoxVerificationActivity.class, new Intent().putExtra("SCode", "abc"));
		assertTrue(low.isFinishing());
		assertEquals(BoxVerificationActivity.VERIFICATION_RESULT_FAIL, shadowOf(low).getResultCode());
	}

	// ------------------------------------------------------------------ helpers

	/** the fragment on top in the login screen's frame */
	private static Fragment top(FragmentActivity screen) {
		// Returns null when the frame holds no fragment. Callers then fail on the instanceof
		// assertion or on getView.
		return screen.getSupportFragmentManager().findFragmentById(R.id.mainframe);
	}

	/** the next activity the screen started, skipping others, checked to be of that class */
	private static Intent next(Activity screen, Class<? extends Activity> target) {
		Intent intent;
		// Each call removes one started intent, so skipped intents are used up and a later call
		// sees only newer ones.
		while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
			// Intents without a component, such as the market link above, are skipped.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
				return intent;
			}
		}
		throw new AssertionError(target.getSimpleName() + " was not started");
	}

	/** three wrong passwords, then the right one: the server asks for box verification and the app opens it */
	private static ShadowActivity.IntentForResult loginAskingForTheDragCheck(LoginActivity login) {
		for (int i = 0; i < 3; i++) {
			// The earlier dialog is kept so the wait needs a new dialog, not the earlier one with
			// the same message.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			submitLogin(login, PHONE, "wrong12");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && WRONG_PASSWORD_MESSAGE.equals(alertMessage()));
		}
		submitLogin(login, PHONE, PASSWORD);
		// A one-element array lets the lambda store the intent it found.
		ShadowActivity.IntentForResult[] check = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (check[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
		return check[0];
	}

	private static void submitLogin(LoginActivity login, String phone, String password) {
		// Fields are looked up inside mainframe, so the login form must be the fragment on top
		// there.
		View form = login.findViewById(R.id.mainframe);
		type(form, R.id.phoneEt, phone);
		type(form, R.id.passwordEt, password);
		tap(form.findViewById(R.id.toPayTv));
	}

	private static void type(View screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** a user's drag of the piece onto the centre of the target, through the window */
	private static void drag(Activity screen, View piece, View target) {
		// Pending main-thread work is run first, so the positions read below are current.
		shadowOf(Looper.getMainLooper()).idle();
		int[] from = centre(piece);
		int[] to = centre(target);
		View window = screen.getWindow().getDecorView();
		// All events share down time t and are 50 ms apart: down on the piece's centre, a move
		// halfway, a move onto the target's centre, then up. For example, from (100,200) to
		// (300,400) the middle move is at (200,300).
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to[0], to[1], 0));
	}

	private static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Gives the centre in window coordinates. For example, a 60×40 view at (100,200) gives
		// (130,220).
		return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	/** whether a toast with this text was shown, the app's own toast layout (txt_msg) included */
	private static boolean toastShown(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Toasts with the app's own view are matched by their txt_msg text. Plain text toasts
			// are checked by showedToast after the loop.
			TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.txt_msg);
			if (message != null && text.contentEquals(message.getText())) {
				return true;
			}
		}
		return ShadowToast.showedToast(text);
	}
}
