/*
 * Robolectric tests that pin the behaviour of the utility library the app builds on. They cover
 * the request-body key and cipher round trip, SafeCode encoding, cookie domain extraction, md5
 * output, encoded preferences, countdown restart timing, view injection and input validation. Each
 * test uses the real application context from RuntimeEnvironment and asserts only on observable
 * results.
 */
package com.mivanix.eputils;

import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belridex.SafeCode;
import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.views.webview.EPWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** The library's rules that every request and preference rests on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

	@Test
	public void requestBodyRoundTripsUnderTheKeySafeCodeDerives() throws Exception {
		String guid = StringUtil.getNewGuid().replace("-", "");
		String key = SafeCode.EncodeKey(RuntimeEnvironment.getApplication(), guid);
		// The key is 8 characters long and deterministic: the same GUID gives the same key on each
		// call.
		assertEquals(8, key.length());
		assertEquals(key, SafeCode.EncodeKey(RuntimeEnvironment.getApplication(), guid));
		byte[] body = "{\"userName\":\"13800000000\",\"pwd\":\"密码\"}".getBytes("UTF-8");
		String sent = SecurityUtil.desEncode(key, body);
		// Checks that the plaintext field name does not appear in the encoded output, then that
		// decoding gives back the exact bytes.
		assertFalse(sent.contains("userName"));
		assertArrayEquals(body, SecurityUtil.desDecode(key, sent));
		String other = SafeCode.EncodeKey(RuntimeEnvironment.getApplication(), StringUtil.getNewGuid().replace("-", ""));
		// A key from a different GUID must give a different ciphertext for the same body.
		assertNotEquals(sent, SecurityUtil.desEncode(other, body));
	}

	@Test
	public void safeCodeDecodesWhatItEncodes() {
		String cached = SafeCode.Encode(RuntimeEnvironment.getApplication(), "{\"a\":\"缓存\"}");
		assertNotEquals("{\"a\":\"缓存\"}", cached);
		assertEquals("{\"a\":\"缓存\"}", SafeCode.Decode(RuntimeEnvironment.getApplication(), cached));
		assertEquals("", SafeCode.Decode(RuntimeEnvironment.getApplication(), ""));
	}

	@Test
	public void theLoginCookiesDomainIsTheSiteOfThePage() throws Exception {
		// Reflection is needed because getDomain is private. The expected result drops the
		// leftmost label of the page's host.
		Method getDomain = EPWebView.class.getDeclaredMethod("getDomain", String.class);
		getDomain.setAccessible(true);
		EPWebView view = new EPWebView(RuntimeEnvironment.getApplication());
		assertEquals("carshop.example", getDomain.invoke(view, "http://h5.carshop.example/adviser/Agreement.aspx"));
	}

	@Test
	public void md5IsTheHexDigest() throws Exception {
		// Output is lowercase hex, 32 characters.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", SecurityUtil.md5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtil.md5("abc"));
	}

	@Test
	public void preferencesKeepEveryValueThroughTheirEncoding() {
		// PreferenceTool must be initialized before any put or get.
		PreferenceTool.initialize(RuntimeEnvironment.getApplication());
		PreferenceTool.put("UserName", "张三 13800000000");
		PreferenceTool.put("TokenKey", "");
		PreferenceTool.put("isLogin", true);
		PreferenceTool.commit();
		// The raw value must not appear among the stored values, so values are stored encoded; get
		// decodes them. Empty strings and booleans must survive the same path.
		assertFalse(PreferenceTool.getAll().containsValue("张三 13800000000"));
		assertEquals("张三 13800000000", PreferenceTool.get("UserName"));
		assertEquals("", PreferenceTool.get("TokenKey"));
		assertTrue(PreferenceTool.get("isLogin", false));
	}

	@Test
	public void aCountdownStoppedAndStartedAgainCountsOneASecond() {
		List<Integer> ticks = new ArrayList<Integer>();
		Object page = new Object() {
			// The subscriber is matched by tag. Element 1 of the posted array is the remaining
			// count as an Integer.
			@Subscriber(tag = "vcode")
			private void tick(Object[] info) {
				ticks.add((Integer) info[1]);
			}
		};
		EventBus.getDefault().register(page);
		CountdownTool countdown = new CountdownTool("cd", 60, 0, "vcode");
		countdown.start();
		// Ticks begin at 60.
		waitFor(() -> ticks.contains(60));
		countdown.stop(); // and started again before the next second
		long started = System.currentTimeMillis();
		countdown.start();
		waitFor(() -> ticks.contains(58));
		// After stopping and restarting inside one second, reaching 58 must take at least 1.5 s.
		// An early tick on restart, or two timers running at once, would reach it sooner.
		assertTrue(System.currentTimeMillis() - started >= 1500);
		countdown.stop();
		// Unregistered so later tests do not receive this tag.
		EventBus.getDefault().unregister(page);
	}

	/** a screen's fields: one for a view its layout leaves out, one for the message */
	static class ToastFields {
		/**
		 * The id text1 is not in the inflated layout, so this field must stay null without
		 * stopping injection of the others.
		 */
		@ViewComponent(id = android.R.id.text1)
		TextView subtitle;
		/**
		 * Carries no annotation. The test expects it to be filled with the view whose id has the
		 * same name.
		 */
		TextView txt_msg;
	}

	@Test
	public void aViewTheLayoutLeavesOutIsSkippedAndTheOthersAreStillFound() {
		View toast = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.login_toast, null);
		ToastFields fields = new ToastFields();
		IocManager.getInstance(RuntimeEnvironment.getApplication()).autowireView(RuntimeEnvironment.getApplication(), fields, toast, null);
		assertNull(fields.subtitle);
		assertSame(toast.findViewById(R.id.txt_msg), fields.txt_msg);
	}

	@Test
	public void aDeviceWithoutSuHasNoRoot() {
		// The test environment has no su binary, so no root is reported.
		assertFalse(ShellUtil.haveRoot());
	}

	@Test
	public void mobileNumbersAreElevenDigitsStartingWithOne() {
		// Valid numbers are exactly 11 digits starting with 1. A wrong first digit, 10 digits, a
		// letter or an empty string all fail.
		assertTrue(ValidateUtil.isMobilePhoneNum("13800138000"));
		assertFalse(ValidateUtil.isMobilePhoneNum("23800138000"));
		assertFalse(ValidateUtil.isMobilePhoneNum("1380013800"));
		assertFalse(ValidateUtil.isMobilePhoneNum("1380013800a"));
		assertFalse(ValidateUtil.isMobilePhoneNum(""));
	}
}
