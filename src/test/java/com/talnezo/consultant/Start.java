package com.talnezo.consultant;

import android.app.Activity;
import android.content.Intent;

import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.impl.ConsultantImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the app in its host, Robolectric, from the manifest's launcher intent with the real
 * MaiCheApplication, against the stand-in server; prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TestSupport.server();
		MaiCheApplication app = (MaiCheApplication) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(first, launch).setup().get();
		ConsultantImpl impl = ConsultantImpl.getInstance(app);
		TestSupport.waitFor(() -> !impl.getCityBeanList().isEmpty());
		System.out.println("First screen: " + first.getSimpleName() + ", guide pages " + app.getString(R.string.lead_page_name));
		for (String text : TestSupport.visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  text: " + text);
		}
		for (CityBean city : impl.getCityBeanList()) {
			System.out.println("  city loaded from the server: " + city.getCityName());
		}
	}
}
