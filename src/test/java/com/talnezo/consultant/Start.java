package com.talnezo.consultant;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mivanix.eputils.ConfigUtil;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.impl.ConsultantImpl;

import org.junit.BeforeClass;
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

	/** the server comes up before MaiCheApplication is created, so the app's first requests reach it, as on a device */
	@BeforeClass
	public static void startServer() {
		TestSupport.server();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Robolectric creates the application class the manifest names, so this cast holds only
		// while the manifest names MaiCheApplication.
		MaiCheApplication app = (MaiCheApplication) RuntimeEnvironment.getApplication();
		// Resolved from the manifest's MAIN/LAUNCHER filter, so the first screen is not written
		// into the test.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(first, launch).setup().get();
		ConsultantImpl impl = ConsultantImpl.getInstance(app);
		// The city list and Menu_Score both come from server answers on other threads. waitFor
		// fails after 15 seconds if either never arrives.
		TestSupport.waitFor(() -> !impl.getCityBeanList().isEmpty() && !TextUtils.isEmpty(ConfigUtil.getConfig(app, "Menu_Score", impl.getConfigDao())));
		System.out.println("First screen: " + first.getSimpleName() + ", guide pages " + app.getString(R.string.lead_page_name));
		for (String text : TestSupport.visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  text: " + text);
		}
		for (CityBean city : impl.getCityBeanList()) {
			System.out.println("  city loaded from the server: " + city.getCityName());
		}
		System.out.println("  config from the server: Menu_Score " + ConfigUtil.getConfig(app, "Menu_Score", impl.getConfigDao()));
	}
}
