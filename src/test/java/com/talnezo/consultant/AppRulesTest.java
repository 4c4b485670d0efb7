package com.talnezo.consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnezo.consultant.activity.ChooseCar;
import com.talnezo.consultant.activity.EvaluateConsultantActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.utils.CacheUtil;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's own rules that its screens rest on: URI routing, the object cache and the letter index. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	@Test
	public void urisOpenTheirSchemeScreenElseTheWebPage() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		Tool.showActivityByURI(host, "yiche.adviser://evaluatecounselor?orderid=7&counselorid=3");
		Intent evaluate = shadowOf(host).getNextStartedActivity();
		assertEquals(EvaluateConsultantActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("7", evaluate.getStringExtra("orderid"));
		assertEquals("3", evaluate.getStringExtra("counselorid"));

		Tool.showActivityByURI(host, "yiche.adviser://showmain?p=1");
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		Tool.showActivityByURI(host, "http://h5.consultant-app.example/adviser/coupon.aspx");
		Intent web = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h5.consultant-app.example/adviser/coupon.aspx", web.getStringExtra("url"));
	}

	@Test
	public void cachedObjectsComeBackUntilReplaced() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] key = {"GetHomePageConfig", "201"};
		CacheUtil.newCache(host, key, "{\"BuyerCount\":12}");
		assertEquals("{\"BuyerCount\":12}", CacheUtil.getCache(host, key, String.class));

		CacheUtil.newCache(host, key, "{\"BuyerCount\":13}");
		assertEquals("{\"BuyerCount\":13}", CacheUtil.getCache(host, key, String.class));
		assertNull(CacheUtil.getCache(host, new String[]{"GetHomePageConfig", "202"}, String.class));
	}

	@Test
	public void theLetterIndexShowsAndReportsTheTouchedLetter() {
		ChooseCar screen = Robolectric.buildActivity(ChooseCar.class).setup().get();
		SideBar sideBar = (SideBar) screen.findViewById(R.id.sidebar);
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
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 250, 0));
		assertEquals("C", told[0]);
		TextView dialog = (TextView) screen.findViewById(R.id.dialog);
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 250, 0));
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
