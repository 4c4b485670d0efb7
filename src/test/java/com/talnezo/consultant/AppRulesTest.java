/*
 * Robolectric tests check app helpers directly, without the stub server, one rule per test. They
 * cover how a URI picks the screen it opens, how cached objects are stored and replaced by key,
 * and how the car store merges brands, series, adviser links and car lists. They also cover how a
 * sectioned adapter turns sections into rows and how the letter bar maps a touch height to a
 * letter. Each test builds its own input and asserts on the started intent, the returned value or
 * the view state.
 */
package com.talnezo.consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnezo.consultant.activity.ChooseCar;
import com.talnezo.consultant.activity.EvaluateConsultantActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.adapter.CarSeriesAdapter;
import com.talnezo.consultant.bean.BrandBean;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.bean.CarSeriesBean;
import com.talnezo.consultant.bean.ConsultantMainBrandResultBean;
import com.talnezo.consultant.impl.CarBasicImpl;
import com.talnezo.consultant.utils.CacheUtil;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.view.SideBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own rules that its screens rest on: URI routing, the object cache, the car store, the sectioned lists and the letter index. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	@Test
	public void urisOpenTheirSchemeScreenElseTheWebPage() {
		// A bare Activity is enough as host, since the test only reads the intents it started.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// Query parameters of the custom-scheme URI become string extras with the same names.
		Tool.showActivityByURI(host, "yiche.adviser://evaluatecounselor?orderid=7&counselorid=3");
		Intent evaluate = shadowOf(host).getNextStartedActivity();
		assertEquals(EvaluateConsultantActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("7", evaluate.getStringExtra("orderid"));
		assertEquals("3", evaluate.getStringExtra("counselorid"));

		Tool.showActivityByURI(host, "yiche.adviser://showmain?p=1");
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// An http URI goes to WebViewActivity, with the whole URI as the url extra.
		Tool.showActivityByURI(host, "http://h5.consultant-app.example/adviser/coupon.aspx");
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.consultant-app.example/adviser/coupon.aspx", web.getStringExtra("url"));
	}

	@Test
	public void cachedObjectsComeBackUntilReplaced() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The key is an array of parts. A key that differs only in its last part finds nothing, as
		// checked below.
		String[] key = {"GetHomePageConfig", "201"};
		CacheUtil.newCache(host, key, "{\"BuyerCount\":12}");
		assertEquals("{\"BuyerCount\":12}", CacheUtil.getCache(host, key, String.class));

		// Writing under the same key replaces the value, so the read returns 13, not 12.
		CacheUtil.newCache(host, key, "{\"BuyerCount\":13}");
		assertEquals("{\"BuyerCount\":13}", CacheUtil.getCache(host, key, String.class));
		assertNull(CacheUtil.getCache(host, new String[]{"GetHomePageConfig", "202"}, String.class));
	}

	@Test
	public void theCarStoreListsASeriesOnceInItsCityAndKeepsEachGearboxTypeInOneGroup() {
		CarBasicImpl store = CarBasicImpl.getInstance(RuntimeEnvironment.getApplication());
		BrandBean brand = new BrandBean();
		brand.setBrandID("20");
		brand.setMasterBrandID("2");
		brand.setBrandName("一汽-大众");
		store.saveBrandInfo(new BrandBean[]{brand}, "201");
		CarSeriesBean golf = new CarSeriesBean();
		golf.setSerialID("300");
		golf.setBrandID("20");
		store.saveSeriesInfo(new CarSeriesBean[]{golf}, "201");
		// Saving the same series for a second city must not add a second copy to city 201's list.
		store.saveSeriesInfo(new CarSeriesBean[]{golf}, "202"); // the same series, seen in another city
		ConsultantMainBrandResultBean.AdviserMasterBrandBean served = new ConsultantMainBrandResultBean().new AdviserMasterBrandBean();
		served.setMBrandId("2");
		served.setBrandIds(new String[]{"20"});
		// Links adviser 3 in city 201 to master brand 2 and its brand 20.
		store.saveConsultantRelevanceALL(new ConsultantMainBrandResultBean.AdviserMasterBrandBean[]{served}, "3", "201");
		// The result is grouped by brand name. The series shows once both for the linked adviser
		// and for another consultant type and id.
		assertEquals(1, store.getConsultantCarSeriesList("Adviser", "3", "2", "201").get("一汽-大众").size());
		assertEquals(1, store.getConsultantCarSeriesList("OtherConsultant", "4", "2", "201").get("一汽-大众").size());

		Map<String, List<CarListBean>> types = new LinkedHashMap<String, List<CarListBean>>();
		types.put("手动", Arrays.asList(car("1")));
		types.put("自动", Arrays.asList(car("2")));
		// Cars are nested as year, then gearbox type, then cars.
		store.saveCarListInfo("201", "300", Collections.singletonMap("2016", types));
		// a later list of the series adds a manual car
		store.saveCarListInfo("201", "300", Collections.singletonMap("2016", Collections.singletonMap("手动", Arrays.asList(car("3")))));
		// The later save adds to the manual group: 1 + 1 gives 2 cars, not a replaced list of 1.
		assertEquals(2, store.getCarListInfo("201", "300", "2016").get("手动").size());
	}

	@Test
	public void anEmptySectionHoldsNoRowOfTheList() {
		CarSeriesBean golf = new CarSeriesBean();
		Map<String, List<CarSeriesBean>> sections = new LinkedHashMap<String, List<CarSeriesBean>>();
		sections.put("大众", new ArrayList<CarSeriesBean>());
		sections.put("一汽-大众", Arrays.asList(golf));
		CarSeriesAdapter adapter = new CarSeriesAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()), sections);
		// The empty 大众 section adds no row, so position 0 maps straight to golf in the second
		// section.
		assertEquals(1, adapter.getCount());
		assertSame(golf, adapter.getItemAtPosition(0));
	}

	@Test
	public void theLetterIndexShowsAndReportsTheTouchedLetter() {
		ChooseCar screen = Robolectric.buildActivity(ChooseCar.class).setup().get();
		SideBar sideBar = (SideBar) screen.findViewById(R.id.sidebar);
		// Four letters over the 400-pixel bar laid out below give each letter a band of 100
		// pixels.
		sideBar.setB(new String[]{"A", "B", "C", "D"});
		sideBar.layout(0, 0, 40, 400);
		final String[] told = new String[1];
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter, Object tag) {
				told[0] = letter;
			}
		});
		long now = SystemClock.uptimeMillis();
		// y = 250 falls in the third band (200 to 300), so C is reported.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 250, 0));
		assertEquals("C", told[0]);
		TextView dialog = (TextView) screen.findViewById(R.id.dialog);
		// The screen's dialog text view shows the letter while the finger is down.
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 250, 0));
		// Lifting the finger hides it with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	private static CarListBean car(String id) {
		// Only the id is set, because the store is checked by counts alone.
		CarListBean car = new CarListBean();
		car.setCarId(id);
		return car;
	}
}
