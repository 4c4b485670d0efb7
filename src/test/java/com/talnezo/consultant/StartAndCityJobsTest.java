package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.tap;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.views.webview.EPWebView;
import com.talnezo.consultant.activity.CityChooseActivity;
import com.talnezo.consultant.activity.LeadActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.impl.ConsultantImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 1 (start), 2 (choose city), 19 (remote config) and 21 (exit), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartAndCityJobsTest {

	/**
	 * Both are set again in setUp before each test; impl is where the tests read the locally
	 * stored city list and the config DAO.
	 */
	private MaiCheApplication app;
	private ConsultantImpl impl;

	@Before
	public void setUp() {
		app = (MaiCheApplication) RuntimeEnvironment.getApplication();
		impl = ConsultantImpl.getInstance(app);
		// A new process starts with no config request running; one left unanswered by an earlier test
		// in this JVM would otherwise keep every later GetBaseConfig from being sent.
		ConfigUtil.isLoading = false;
	}

	/**
	 * The old city ("9999", "旧城") is saved first so the wait below proves the launcher replaced
	 * the list rather than only adding to it.
	 */
	@Test
	public void job1_launcherShowsGuidePagesLoadsCitiesAndStartButtonOpensCityChoice() throws Exception {
		TestSupport.server();
		// an old city list in the local database: the launcher replaces it with the server's
		impl.deleteAllCity();
		impl.saveCitys(new CityBean[]{city("9999", "旧城")});

		// The intent is resolved from the manifest, so this checks that LeadActivity really is the
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LeadActivity.class.getName(), launch.getComponent().getClassName());
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, launch).setup().get();
		waitFor(() -> cityNames().contains("北京") && !cityNames().contains("旧城"));

		ViewPager pages = find(lead.getWindow().getDecorView(), ViewPager.class);
		assertEquals(3, pages.getAdapter().getCount());
		// The pager has 3 pages, so index 2 is the last one; false skips the scroll animation, so
		// the page is there at once for withText.
		pages.setCurrentItem(2, false);
		View start = withText(pages, "立即体验");
		assertNotNull("the last guide page shows 立即体验", start);
		tap(start);

		// The start button must open the city choice and also finish the guide screen.
		assertEquals(CityChooseActivity.class.getName(), shadowOf(lead).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lead.isFinishing());
	}

	@Test
	public void job2_pickedCityIsSavedOpensMainScreenAndItsCityLabelFollows() throws Exception {
		TestSupport.server();
		// as LeadActivity opens it: no extras
		CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.cityList);
		// The rows exist only once the city list has loaded, so the test waits until cityRow finds
		// one.
		waitFor(() -> cityRow(list, "上海") != null);
		tap(cityRow(list, "上海"));

		assertEquals("2401", PreferenceTool.get("CITY_ID"));
		assertEquals("上海", PreferenceTool.get("CITY_NAME"));
		assertTrue(choose.isFinishing());
		// The chosen city does not start MainActivity itself; it sends the scheme intent that
		// followToMainScreen follows.
		MainActivity main = followToMainScreen(shadowOf(choose).getNextStartedActivity());
		TextView label = cityLabel(main);
		assertEquals("上海", label.getText().toString());

		// another city from the city label in the main screen's menu: the list closes and the label follows
		tap(main.findViewById(R.id.menuBtn_layout));
		tap(label);
		// The intent MainActivity started is replayed, with its extras, so the "切换城市" title shows
		// the screen opened in change mode, unlike the first-run screen.
		CityChooseActivity change = Robolectric.buildActivity(CityChooseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("切换城市", ((TextView) change.findViewById(R.id.cityChoose_tv)).getText().toString());
		ListView changeList = (ListView) change.findViewById(R.id.cityList);
		waitFor(() -> cityRow(changeList, "北京") != null);
		tap(cityRow(changeList, "北京"));
		assertTrue(change.isFinishing());
		// In change mode a pick only finishes the list and starts nothing; the existing label
		// changes later, so it is waited for, not read at once.
		assertNull(shadowOf(change).getNextStartedActivity());
		waitFor(() -> "北京".equals(label.getText().toString()));
		assertEquals("201", PreferenceTool.get("CITY_ID"));
	}

	@Test
	public void cityChoiceLeftWithoutAPickFallsBackToBeijing() throws Exception {
		TestSupport.server();
		CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		// justLookTv leaves without a pick, and the stored pair is the same one job 2 stores for
		// 北京.
		tap(choose.findViewById(R.id.justLookTv));

		assertEquals("201", PreferenceTool.get("CITY_ID"));
		assertEquals("北京", PreferenceTool.get("CITY_NAME"));
		MainActivity main = followToMainScreen(shadowOf(choose).getNextStartedActivity());
		assertEquals("北京", cityLabel(main).getText().toString());
	}

	@Test
	public void job19_baseConfigFillsConfigWhiteListServerTimeAndCitiesReachTheOpenCityList() throws Exception {
		StubServer server = TestSupport.server();
		// The WhiteList value is set before the screen opens, so the config answer that the
		// screen's request gets already carries it.
		server.putConfig("WhiteList", "*.example;g1-whitelist.example");
		// first run: no cities stored yet, the city list is open when the config brings them
		impl.deleteAllCity();
		CityChooseActivity choose = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.cityList);
		// Cities and the white list may arrive at different times, so the wait needs both.
		waitFor(() -> cityRow(list, "上海") != null && EPWebView.WhiteList != null
				&& EPWebView.WhiteList.contains("g1-whitelist.example"));

		assertEquals("*.example;g1-whitelist.example", ConfigUtil.getConfig(app, "WhiteList", impl.getConfigDao()));
		assertEquals("400-555-0100", ConfigUtil.getConfig(app, "callWithoutSMS", impl.getConfigDao()));
		assertTrue(PreferenceTool.contains("Time_Difference"));
		// The stored Time_Difference must make ServerTimeUtil agree with the local clock to within
		// 5000 ms.
		assertTrue(Math.abs(ServerTimeUtil.getServerTime() - System.currentTimeMillis()) < 5000);
	}

	@Test
	public void job21_backTwiceWithinASecondLeavesTheMainScreen() throws Exception {
		TestSupport.server();
		// A city is stored first, as it would be after job 2, so MainActivity starts as it does
		// after a city has been picked.
		TestSupport.chooseCity("201", "北京");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Both presses come at once, well inside the one second; the first only shows the custom
		// toast (layout text txt_msg) and keeps the screen open.
		main.onBackPressed();
		assertTrue(ShadowToast.showedCustomToast("再按一次退出程序", R.id.txt_msg));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** the scheme intent the city choice sends, through SchemeInterfaceActivity (its manifest filter) to the main screen */
	private MainActivity followToMainScreen(Intent showMain) throws Exception {
		assertEquals("yiche.adviser://showmain?p=0", showMain.getDataString());
		// The handler is resolved from the manifest rather than named, so the intent filter is
		// part of the test.
		String handler = app.getPackageManager().resolveActivity(showMain, 0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Activity scheme = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(handler), showMain).setup().get();
		Intent toMain = shadowOf(scheme).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The p=0 query of the scheme URI must arrive at MainActivity as the string extra "p".
		assertEquals("0", toMain.getStringExtra("p"));
		return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
	}

	/** the city label in the main screen's side menu (adviser rows on the home tab have a city_textView too) */
	private static TextView cityLabel(MainActivity main) {
		// Searching inside menu_layout first avoids the home tab's rows, which also hold a
		// city_textView.
		return (TextView) main.findViewById(R.id.menu_layout).findViewById(R.id.city_textView);
	}

	/**
	 * Read from impl on each call, so a waitFor condition sees the list as it changes.
	 */
	private List<String> cityNames() {
		List<String> names = new ArrayList<String>();
		for (CityBean c : impl.getCityBeanList()) {
			names.add(c.getCityName());
		}
		return names;
	}

	private static CityBean city(String id, String name) {
		CityBean c = new CityBean();
		c.setCityId(id);
		c.setCityName(name);
		return c;
	}

	/** the tappable row of this city in the list, null while it is not shown */
	private static View cityRow(ListView list, String name) {
		// A ListView creates rows only when it is laid out, so each call measures and lays it out
		// again at 720 by 4000 px to pick up new adapter data; a row beyond that height is not
		// found.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.city_tv);
			if (text != null && name.equals(text.getText().toString())) {
				// Returns the row's cityLayout, the view that takes the click, not the text view
				// that matched.
				return list.getChildAt(i).findViewById(R.id.cityLayout);
			}
		}
		return null;
	}

	/**
	 * Searches depth-first with the root first and returns the first view of that type; this
	 * returns null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View withText(View view, String text) {
		// Only an exact match of the whole text counts; the first match in depth-first order wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
