/*
 * Exercises the settings tab, the version check and update download, and the call confirmation,
 * starting from the main screen against the StubServer. mainScreen() chooses a city and builds
 * MainActivity. settingsTab() taps the "更多" item and returns SettingFragment's view.
 * registerFromSettings() walks through login and registration using the code the server sent, then
 * hands the login screen's result back to the main screen. Background work is awaited with
 * TestSupport.waitFor. waitForDialog() recognises a new dialog by comparing identity with the
 * previous one.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.idle;
import static com.talnezo.consultant.TestSupport.press;
import static com.talnezo.consultant.TestSupport.tap;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.VersionUtil;
import com.talnezo.consultant.activity.AboutActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.fragment.SettingFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import stubserver.StubServer;

/** Jobs 12 (settings), 15 (version check and update) and 16 (calls) of issue 8, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Test
	public void settingsShowsTheUserAndCouponBadgeLogsOutShowsAboutAndOpensTheMarket() {
		StubServer server = TestSupport.server();
		MainActivity main = mainScreen();
		View settings = settingsTab(main);
		// Before anyone logs in, the settings tab offers the login row.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tologin_row).getVisibility());

		registerFromSettings(server, main, settings, "13800138012", "王小明");
		TextView badge = (TextView) settings.findViewById(R.id.tv_setting_coupon);
		// The coupon badge appears only once the registered user's data has loaded, so the test
		// polls for it.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals("王小明", text(settings, R.id.username_textView));
		// The phone is shown masked: "13800138012" keeps its first three and last four digits,
		// giving "138****8012".
		assertEquals("138****8012", text(settings, R.id.userphone_textView));

		tap(settings.findViewById(R.id.about_layout));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The about screen shows the app's version name with a leading "V".
		assertEquals("V1.1.0", text(aboutScreen.getWindow().getDecorView(), R.id.version_textView));

		tap(settings.findViewById(R.id.score_layout));
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens a market link built from the package name.
		assertEquals(Uri.parse("market://details?id=com.talnezo.consultant"), market.getData());

		// The listener is registered before the tap so the logout event cannot be missed, and it
		// is unregistered once heard.
		LogoutListener listener = new LogoutListener();
		EventBus.getDefault().register(listener);
		tap(settings.findViewById(R.id.logout_button));
		waitFor(() -> listener.heard);
		EventBus.getDefault().unregister(listener);
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		// The default true means this passes only if isLogin was actually written as false.
		assertFalse(PreferenceTool.get("isLogin", true));
		assertEquals("", PreferenceTool.get("TokenKey", ""));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tologin_row).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.logout_button).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void versionCheckOffersNoneOptionalAndForcedUpdatesAndInstallsTheDownloadedFile() throws Exception {
		StubServer server = TestSupport.server();
		MainActivity main = mainScreen();
		// The default -1 shows that the startup check has not stored a result yet; 0 is what it
		// stores when no newer version is published.
		waitFor(() -> PreferenceTool.get("newVersion_code", -1) == 0);
		assertNull("no update, no dialog on start", ShadowAlertDialog.getLatestAlertDialog());

		View settings = settingsTab(main);
		tap(settings.findViewById(R.id.newVersion_layout));
		// With null as the previous dialog, any new non-progress dialog counts.
		AlertDialog latest = waitForDialog(null);
		assertEquals("已是最新版本", shadowOf(latest).getMessage().toString());

		// Version code 89, not forced; the next tap on the version row finds it.
		server.publishVersion(89, "1.2.0", "新增：顾问评价。", false);
		tap(settings.findViewById(R.id.newVersion_layout));
		AlertDialog optional = waitForDialog(latest);
		assertTrue(shadowOf(optional).getMessage().toString().contains("新增：顾问评价。"));
		// An optional update can be cancelled, and its neutral button closes it and stores "发现新版本"
		// as the version info.
		assertTrue(shadowOf(optional).isCancelable());
		press(optional, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(optional.isShowing());
		assertEquals("发现新版本", PreferenceTool.get("newVersion_info", ""));

		server.publishVersion(90, "1.3.0", "必须更新：安全修复。", true);
		// A new main screen runs the startup check again and finds the forced version 90.
		MainActivity restarted = mainScreen();
		AlertDialog forced = waitForDialog(optional);
		assertTrue(shadowOf(forced).getMessage().toString().contains("必须更新：安全修复。"));
		// Back does not close a forced update, and its neutral button reads "退出" instead of a
		// dismiss.
		forced.onBackPressed();
		assertTrue("a forced update cannot be dismissed", forced.isShowing());
		assertEquals("退出", forced.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		// Downloads are saved as consultant_<versionName>.apk under the app's save path.
		File target = new File(VersionUtil.getAPkSavePath(restarted) + "consultant_1.3.0.apk");
		// The signatures must be in place before the download starts, because the file's signature
		// is compared with the installed app's before installing.
		signedLikeTheApp(target);
		// The negative button starts the download.
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The install intent is started only after the download completes, so the test polls for
		// it.
		Intent install = waitForStarted(restarted);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(target), install.getData());
		// The downloaded file is a zip whose assets/version.txt names the published version.
		try (ZipFile apk = new ZipFile(target)) {
			String version = new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(version, version.contains("versionName=1.3.0"));
		}
	}

	@Test
	public void anUpdateFileNotSignedLikeTheAppOrMissingIsNotInstalled() throws Exception {
		StubServer server = TestSupport.server();
		server.publishVersion(89, "1.2.0", "新增：顾问评价。", false);
		// A plain Activity is enough to host the update dialogs.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

		// The 1.2.0 file downloads and is not empty, but no matching signature is registered for
		// it, so the failure dialog is shown instead of an install.
		VersionUtil.executUpdate(screen, "1.2.0", "http://h5.carshop.example/download/consultant_1.2.0.apk");
		AlertDialog failed = waitForDialog(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("下载文件失败！", shadowOf(failed).getMessage().toString());
		assertTrue(new File(VersionUtil.getAPkSavePath(screen) + "consultant_1.2.0.apk").length() > 0);

		// No 9.9.9 package is published, so this download fails and shows the same message.
		VersionUtil.executUpdate(screen, "9.9.9", "http://h5.carshop.example/download/consultant_9.9.9.apk");
		AlertDialog missing = waitForDialog(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("下载文件失败！", shadowOf(missing).getMessage().toString());
		// Neither case starts an install intent.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void callingAsksFirstThenCallsTheNumberFromMainSettingsAndTheCodeScreens() {
		TestSupport.server();
		MainActivity main = mainScreen();
		tap(main.findViewById(R.id.customerServicePhone_layout));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("使用本手机拨打\n400-555-0100", shadowOf(ask).getMessage().toString());
		// The neutral button cancels without calling.
		press(ask, DialogInterface.BUTTON_NEUTRAL);
		assertNull("cancel places no call", shadowOf(main).getNextStartedActivity());
		// The second tap is confirmed through assertCall.
		tap(main.findViewById(R.id.customerServicePhone_layout));
		assertCall(main, "tel:4005550100");

		View settings = settingsTab(main);
		tap(settings.findViewById(R.id.phone_textView));
		assertEquals("使用本手机拨打\n400-555-0100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertCall(main, "tel:4005550100");

		tap(settings.findViewById(R.id.tologin_row));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		tap(login.findViewById(R.id.loginRsgisterTv));
		// The registration fragment is on top after the register tap, and its "call instead of
		// SMS" link uses the same confirmation dialog with extra wording.
		tap(topFragment(login).findViewById(R.id.callWithoutSMSTv));
		assertEquals("使用本手机拨打\n400-555-0100听确认码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertCall(login, "tel:4005550100");
	}

	// ---------------------------------------------------------------- helpers

	/** the main screen as the city choice opens it, with the city chosen */
	private static MainActivity mainScreen() {
		// The city has to be chosen first, the same as when the city choice screen opens the main
		// screen.
		TestSupport.chooseCity("201", "北京");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("p", "0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	/** taps "更多" and returns the settings fragment's view */
	private static View settingsTab(MainActivity main) {
		tap(main.findViewById(R.id.menuItem_more_textVeiw));
		// Finds the SettingFragment among the main screen's fragments after the tap; fails the
		// test if it is missing.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no settings tab");
	}

	/** Settings → 登录 → 注册, with the confirm code the server sent; the login screen's result goes back to Settings */
	private static void registerFromSettings(StubServer server, MainActivity main, View settings, String phone, String name) {
		tap(settings.findViewById(R.id.tologin_row));
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		tap(login.findViewById(R.id.loginRsgisterTv));
		View register = topFragment(login);
		((TextView) register.findViewById(R.id.phoneEt)).setText(phone);
		tap(register.findViewById(R.id.getVCodeTv));
		// The code arrives through a request, so the test polls until the server has one for this
		// phone.
		waitFor(() -> server.lastCode(phone) != null);
		((TextView) register.findViewById(R.id.VcodeEt)).setText(server.lastCode(phone));
		((TextView) register.findViewById(R.id.pwdEt)).setText("secret88");
		((TextView) register.findViewById(R.id.nameEt)).setText(name);
		tap(register.findViewById(R.id.toPayTv));
		// The login screen finishes once registration succeeds.
		waitFor(login::isFinishing);
		// Robolectric does not return results by itself, so the login screen's result code and
		// intent are passed to the main screen by hand.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle();
	}

	/** the view of the fragment shown last (on top) */
	private static View topFragment(FragmentActivity screen) {
		List<Fragment> shown = screen.getSupportFragmentManager().getFragments();
		// Takes the last entry of getFragments() as the top fragment, which holds when fragments
		// are listed in the order they were added.
		return shown.get(shown.size() - 1).getView();
	}

	private static void assertCall(Activity from, String tel) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is labelled "呼叫" and is the one that places the call.
		assertEquals("呼叫", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		Intent call = shadowOf(from).getNextStartedActivity();
		// ACTION_CALL dials directly, without a dialer screen asking again.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse(tel), call.getData());
	}

	/** the installed app and the archive at this path carry the same signature (the stand-in's file is not a signed package) */
	private static void signedLikeTheApp(File archive) {
		// Any fixed signature works, as long as the installed package and the archive carry the
		// same one.
		Signature signature = new Signature("3082016a30820113a003020102");
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Sets the signatures on the installed package's info.
		shadowOf(pm).getInternalMutablePackageInfo("com.talnezo.consultant").signatures = new Signature[]{signature};
		PackageInfo info = new PackageInfo();
		info.packageName = "com.talnezo.consultant";
		info.signatures = new Signature[]{signature};
		// Sets what the package manager reports when it reads the archive at this path.
		shadowOf(pm).setPackageArchiveInfo(archive.getPath(), info);
	}

	private static AlertDialog waitForDialog(AlertDialog before) {
		// ProgressDialog is a subclass of AlertDialog, so the download's progress dialog would
		// otherwise be taken as the awaited dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent waitForStarted(Activity from) {
		Intent[] started = new Intent[1];
		// The one-element array carries the intent out of the lambda that waitFor polls.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static class LogoutListener {
		/**
		 * Volatile, so that a write from the thread the event bus delivers on is seen by the
		 * waitFor polling loop.
		 */
		volatile boolean heard;

		/**
		 * Receives String events posted with exactly this tag, which is the tag the logout posts.
		 */
		@Subscriber(tag = "logou_Event")
		public void onLogout(String s) {
			heard = true;
		}
	}
}
