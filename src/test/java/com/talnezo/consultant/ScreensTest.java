/*
 * Opens every activity the package's manifest declares and checks that each View field declared on
 * it is non-null once it is set up. The callers map supplies the extras that each screen's own
 * callers pass, and any other screen gets an empty intent. Each FragmentActivity is kept in hosts
 * by its simple name, so that later fragments can be added to the main, login and demand screens.
 * check() is then run on every fragment those hosts hold. The test asserts the sorted set of
 * fragment names and an empty unbound list, then dismisses the relogin dialog.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.fragment.CarOrderPlanFragment;
import com.talnezo.consultant.fragment.CarOrderProjectFragment;
import com.talnezo.consultant.fragment.CarOrderRegisterFragment;
import com.talnezo.consultant.fragment.GetpwdFragment;
import com.talnezo.consultant.fragment.MyConsultantAllOrderFragment;
import com.talnezo.consultant.fragment.MyConsultantNoOrderFragment;
import com.talnezo.consultant.fragment.MyConsultantOrderInvalidFragment;
import com.talnezo.consultant.fragment.MyConsultantWaitAllotFragment;
import com.talnezo.consultant.fragment.OrderWebViewFragment;
import com.talnezo.consultant.fragment.SettingFragment;
import com.talnezo.consultant.fragment.SucceedDemandFragment;
import com.talnezo.consultant.fragment.UpdateInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 6: every activity in the manifest and every fragment the app shows opens with the views its code binds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityAndFragmentOpensWithTheViewsItsCodeBinds() throws Exception {
		// The server and the chosen city are set up before any activity is built.
		TestSupport.server();
		TestSupport.chooseCity("201", "北京");
		// Manifest names are fully qualified, so this prefix builds the map keys that info.name is
		// looked up by.
		String app = "com.talnezo.consultant.activity.";
		// the extras the app's own callers pass (screens.md §1.3)
		Map<String, Intent> callers = new HashMap<String, Intent>();
		callers.put(app + "CityChooseActivity", new Intent().putExtra("IS_SHOW_BACK", "1").putExtra("isShowOther", false));
		callers.put(app + "MainActivity", new Intent().putExtra("p", "0"));
		callers.put(app + "WebViewActivity", new Intent().putExtra("url", "http://h5.carshop.example/adviser/Agreement.aspx").putExtra("titleText", "服务协议"));
		callers.put(app + "LoginActivity", new Intent().putExtra("onlyLogin", true).putExtra("fromPage", 2).putExtra("fromMain", false));
		callers.put(app + "EvaluateConsultantActivity", new Intent().putExtra("status", "0").putExtra("orderid", "1").putExtra("counselorid", "3")
				.putExtra("counselorname", "李顾问").putExtra("todoid", "1").putExtra("photoimage", "http://h5.carshop.example/img/a.png"));
		callers.put(app + "AlertActivity", new Intent().putExtra("title", "通知").putExtra("message", "欢迎"));
		callers.put(app + "ConsultantChooseCar", new Intent().putExtra("Consultant_ID", "3").putExtra("Consultant_Name", "李顾问"));
		callers.put(app + "ShareActivity", new Intent().putExtra("Title", "买车顾问").putExtra("Content", "分享").putExtra("LinkURL", "http://h5.carshop.example/adviser/Agreement.aspx")
				.putExtra("IconURL", "http://h5.carshop.example/img/a.png"));
		callers.put("com.mivanix.eputils.activity.SchemeInterfaceActivity", new Intent(Intent.ACTION_VIEW, Uri.parse("yiche.adviser://showalert?title=t&message=m")));
		callers.put("com.mivanix.eputils.verification.BoxVerificationActivity", new Intent().putExtra("SCode", "abc").putExtra("RequestTag", "t"));

		List<String> unbound = new ArrayList<String>();
		TreeSet<String> fragments = new TreeSet<String>();
		Map<String, FragmentActivity> hosts = new HashMap<String, FragmentActivity>();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo("com.talnezo.consultant", PackageManager.GET_ACTIVITIES).activities) {
			// A screen without an entry gets a blank intent; setClassName then points whichever
			// intent is used at that activity.
			Intent intent = callers.containsKey(info.name) ? callers.get(info.name) : new Intent();
			intent.setClassName("com.talnezo.consultant", info.name);
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup().get();
			idle();
			check(screen, unbound);
			if (screen instanceof FragmentActivity) {
				// Keyed by simple name, for example "MainActivity", which is how the fragment step
				// below looks hosts up.
				hosts.put(info.name.substring(info.name.lastIndexOf('.') + 1), (FragmentActivity) screen);
			}
		}
		// the fragments the app adds to these hosts later (tabs, pushed pages, states)
		FragmentActivity main = hosts.get("MainActivity");
		// Fragments the main screen shows only later (tabs and order states) are added to its
		// mainframe so that their fields are checked too.
		add(main, R.id.mainframe, new SettingFragment(main), new OrderWebViewFragment(main), new MyConsultantNoOrderFragment(main),
				new MyConsultantWaitAllotFragment(main), new MyConsultantAllOrderFragment(main), new MyConsultantOrderInvalidFragment(main));
		FragmentActivity login = hosts.get("LoginActivity");
		add(login, R.id.mainframe, new CarOrderRegisterFragment(login), new GetpwdFragment(login), new UpdateInfoFragment(login));
		FragmentActivity demand = hosts.get("DemandActivity");
		add(demand, R.id.demand_frame, new CarOrderProjectFragment(), new CarOrderPlanFragment(), new SucceedDemandFragment());
		for (FragmentActivity host : hosts.values()) {
			List<Fragment> shown = host.getSupportFragmentManager().getFragments();
			// getFragments() may return null and may hold null entries, so both cases are skipped.
			for (Fragment fragment : shown == null ? new ArrayList<Fragment>() : shown) {
				if (fragment != null) {
					fragments.add(fragment.getClass().getSimpleName());
					check(fragment, unbound);
				}
			}
		}
		// A TreeSet keeps the names sorted, so the expected string is alphabetical. It lists
		// fragments the hosts add themselves while opening, as well as the ones added above.
		// Showing any new fragment changes it.
		assertEquals("[CarOrderLoginFragment, CarOrderPlanFragment, CarOrderProjectFragment, CarOrderRegisterFragment, ChooseCarFragment, DemandFragment, "
				+ "EvaluateConsultantFragment, GetpwdFragment, HomeFragment, MyConsultantAllOrderFragment, MyConsultantNoOrderFragment, "
				+ "MyConsultantOrderInvalidFragment, MyConsultantWaitAllotFragment, OrderWebViewFragment, SettingFragment, SucceedDemandFragment, "
				+ "UpdateInfoFragment]", fragments.toString());
		// An empty list means every checked View field was bound.
		assertEquals(new ArrayList<String>(), unbound);
		// the evaluation screen, opened without a login, is answered 103 and asks to log in again: "稍候" closes that dialog,
		// which would otherwise hold back every later request of this process (RESTHttp.isRelogining)
		AlertDialog[] relogin = new AlertDialog[1];
		// The one-element array lets the lambda hand back the dialog it found while waitFor polls.
		TestSupport.waitFor(() -> (relogin[0] = shown("您的登录信息有误，请重新登录")) != null);
		// The negative button is the "稍候" choice mentioned above.
		TestSupport.press(relogin[0], DialogInterface.BUTTON_NEGATIVE);
	}

	private static AlertDialog shown(String message) {
		// Returns the first shown AlertDialog that is still showing and whose message equals the
		// text exactly, or null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static void add(FragmentActivity host, int container, BaseFragment... fragments) {
		for (BaseFragment fragment : fragments) {
			// After each fragment, idle() runs the transaction so it is attached before the next
			// one is shown.
			fragment.showWithoutAnimations(host, container);
			idle();
		}
	}

	/**
	 * Every View field of the screen's own class is bound once it is open (by IocManager from the id of the field's name or
	 * its @ViewComponent id, or by the code's own findViewById), and is of the declared type; except the fields the code
	 * sets only on a later tap, or never.
	 */
	private static void check(Object screen, List<String> unbound) throws Exception {
		// getDeclaredFields covers only the object's own class, so fields inherited from a base
		// screen or fragment are not checked.
		for (Field field : screen.getClass().getDeclaredFields()) {
			String name = screen.getClass().getSimpleName() + "." + field.getName();
			// Only fields typed as View or a subclass are checked, and names in SET_LATER are
			// skipped.
			if (View.class.isAssignableFrom(field.getType()) && !SET_LATER.contains(name)) {
				// Needed to read private fields.
				field.setAccessible(true);
				if (field.get(screen) == null) {
					// The entry is "SimpleClassName.field", the same form SET_LATER uses.
					unbound.add(name);
				}
			}
		}
	}

	/**
	 * Entries take the form "SimpleClassName.fieldName" and must match exactly the name that
	 * check() builds.
	 */
	private static final List<String> SET_LATER = Arrays.asList("ChooseCar.selectedYearTv", "ChooseCarFragment.selectedYearTv",
			"CarOrderProjectFragment.checked", "CarOrderPlanFragment.checked", "CarOrderProjectFragment.mCarOrderBackBtn");
}
