package com.talnezo.consultant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.utils.Tool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in server, waiting for its answers, calls and users through the app's RESTHttp, the
 * screens a test opens, a user's taps, and reading a screen.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The stand-in server on ports 80 and 443, with fresh state. */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	/** Runs the main looper until the condition holds: the server answers on other threads. */
	public static void waitFor(Callable<Boolean> condition) {
		// The 15 s deadline is real time. A condition that turns true during the last idle still
		// passes, because it is checked before the deadline is.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// The pause lets the server threads post their answers before the next idle.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or a failed assert inside the condition keeps its own
			// message. Other exceptions are wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what is waiting on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends as the app's screens do, through its RESTHttp from this screen, and waits: the answer's JSON, or
	 * "error <code> <message>" when the server refuses, or "failure <message>".
	 */
	public static String call(Activity host, String url, RESTHttp.HttpMethod method, boolean signed, String... namesAndValues) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		// Names and values alternate. An odd count throws ArrayIndexOutOfBoundsException, and a
		// repeated name keeps its last value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		String[] outcome = new String[1];
		new RESTHttp<String>(host, new RESTCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				// String.valueOf turns a null body into "null", so the wait below still ends.
				outcome[0] = String.valueOf(json);
			}

			@Override
			public void onResultError(int code, String msg) {
				outcome[0] = "error " + code + " " + msg;
			}

			@Override
			public void onFailure(Exception error, String msg) {
				outcome[0] = "failure " + msg;
			}
		}, String.class).doSend(url, values, method, signed);
		// If no callback ever runs, this fails after 15 seconds.
		waitFor(() -> outcome[0] != null);
		return outcome[0];
	}

	/** A call that must be answered with a JSON object. */
	public static void send(Activity host, String url, RESTHttp.HttpMethod method, boolean signed, String... namesAndValues) {
		String answer = call(host, url, method, signed, namesAndValues);
		// Only a JSON object passes. An array, "null", "error ..." or "failure ..." fails with the
		// answer in the message.
		assertTrue(url + " answered " + answer, answer.startsWith("{"));
	}

	/** A user the server knows (named 张三): the confirm code (Type 1) and RegPost, sent as the register screen sends them. */
	public static void register(StubServer server, String phone, String password) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		send(host, "http://api.carshop.example/Adviser/Users/SendConfirmCode", RESTHttp.HttpMethod.GET, false,
				"Type", "1", "phoneNum", phone, "machineCode", Tool.getPhoneImei(), "clientVer", Tool.getVersionCode());
		// Must follow SendConfirmCode: lastCode reads the code that request made the server issue.
		send(host, "http://api.carshop.example/Adviser/Users/RegPost", RESTHttp.HttpMethod.POST, false,
				"phoneNum", phone, "ConfirmCode", server.lastCode(phone), "realName", "张三", "pwd", password,
				"machineCode", Tool.getPhoneImei(), "pushCode", "", "clientVer", Tool.getVersionCode());
	}

	/** What the city choice stores (job 2). */
	public static void chooseCity(String id, String name) {
		PreferenceTool.put("CITY_ID", id);
		PreferenceTool.put("CITY_NAME", name);
		PreferenceTool.commit();
	}

	/** screens opened by the test, closed after it: a Home tab left running keeps answering cityChange_Event */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Opens the screen with the intent's extras (null: none), as the app starts it; closeScreens() closes it. */
	public static <A extends Activity> A open(Class<A> screen, Intent intent) {
		// The intent is copied, so the caller's own intent keeps its component. setClass replaces
		// any component the intent named.
		Intent start = (intent == null ? new Intent() : new Intent(intent)).setClass(RuntimeEnvironment.getApplication(), screen);
		A activity = closeAfter(Robolectric.buildActivity(screen, start).setup()).get();
		idle();
		return activity;
	}

	/** A screen the test built itself, for closeScreens() to close. */
	public static <A extends Activity> ActivityController<A> closeAfter(ActivityController<A> controller) {
		opened.add(controller);
		return controller;
	}

	/** For each test class's @After: closes the screens the test opened, the last first. */
	public static void closeScreens() {
		// Reverses the list in place. It is cleared right after, so the reversed order never
		// reaches the next test.
		Collections.reverse(opened);
		for (ActivityController<?> controller : opened) {
			try {
				// A screen that was already finished or destroyed throws here. It is skipped so
				// the rest still close.
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished by the app or the test
			}
		}
		opened.clear();
	}

	/**
	 * A user's tap. The app drops a tap that comes less than 500 ms of real time after the last one
	 * it let through (Tool.isFastDoubleClick), whichever test made it: this waits only what is left of that.
	 */
	public static void tap(View view) {
		try {
			Field last = Tool.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// Example: last click at 1000 ms and now 1300 gives a wait of 200 and a sleep of 201,
			// so the tap lands 501 ms after the last one. A renamed field fails here with
			// NoSuchFieldException.
			long wait = last.getLong(null) + 500 - System.currentTimeMillis();
			if (wait >= 0) {
				Thread.sleep(wait + 1);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		// performClick returns false for a view with no click listener, and that fails the tap.
		assertTrue(view.performClick());
		idle();
	}

	/** A press on a dialog's button. */
	public static void press(AlertDialog dialog, int button) {
		// getButton gives null for a button the dialog does not have, and this line then throws
		// NullPointerException.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The message of the latest alert dialog while it shows, else null. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The texts a user sees in this view tree. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Returning here skips the whole subtree, so text inside an invisible or gone parent is
		// never listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
