/*
 * Robolectric tests walk through the booking form, the main screen's consultant tab, the car
 * choosers and the evaluation screen against the stub server, with city 201 (北京) chosen before
 * each test. Users are added with register and logged in through the real login form by logIn;
 * bookings are made either through the form or directly with bookByApi. Helpers find list rows by
 * their visible text, forcing each list through a layout so its child views exist, then click them
 * as item clicks. Results of started activities are passed back by hand with receiveResult, so
 * each chooser or login screen must finish before its result is delivered.
 */
package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.alertMessage;
import static com.talnezo.consultant.TestSupport.idle;
import static com.talnezo.consultant.TestSupport.open;
import static com.talnezo.consultant.TestSupport.visibleTexts;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.activity.ChooseCar;
import com.talnezo.consultant.activity.ConsultantChooseCar;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.EvaluateConsultantActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.fragment.MyConsultantAllOrderFragment;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.utils.URLs;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 6, 7 and 14: book an adviser, my consultant, evaluate a consultant. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	private static final String PHONE = "13812345678";
	private static final String PASSWORD = "secret1";

	private StubServer server;

	@Before
	public void cityChosen() {
		// A new stub server is made for each test, then the city is chosen before any screen
		// opens.
		server = TestSupport.server();
		TestSupport.chooseCity("201", "北京");
	}

	@After
	public void closeScreens() {
		// Screens opened through TestSupport are closed after each test.
		TestSupport.closeScreens();
	}

	@Test
	public void bookingFromMyConsultantChoosesACarLogsInAndShowsTheBookingInMyConsultant() {
		TestSupport.register(server, PHONE, PASSWORD);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		// A logged-out tab shows the login prompt.
		assertTrue(tabTexts(main).contains("已预约过？请登录"));

		tapShown(main.findViewById(R.id.btn_my_consultant_booking));
		DemandActivity demand = open(DemandActivity.class, shadowOf(main).getNextStartedActivity());
		assertTrue(visibleTexts(demand.findViewById(R.id.demand_city_tv)).contains("北京"));
		// The form then shows the series, year and car name joined by spaces.
		chooseCar(demand, ChooseCar.class, "奥迪", "奥迪A4L", "35 TFSI 舒适型");
		assertEquals("奥迪A4L 2016 35 TFSI 舒适型", text(demand, R.id.demand_car_tv));
		choosePlanAndTime(demand, "新车全款", "7天内");

		tapShown(demand.findViewById(R.id.demand_submit_btn));
		// Submitting while logged out starts the login screen for a result with fromPage 4. The
		// test logs in there, then delivers the result before waiting for the submitted page.
		Intent toLogin = shadowOf(demand).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(4, toLogin.getIntExtra("fromPage", 0));
		LoginActivity login = logIn(toLogin, PHONE, PASSWORD);
		shadowOf(demand).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		waitFor(() -> visibleTexts(demand.findViewById(R.id.demand_frame)).contains("预约已提交"));
		assertTrue(text(demand, R.id.tipTv).contains("王磊 13900001001"));
		// The main screen opened earlier updates its tab with the booking without being reopened.
		waitFor(() -> tabTexts(main).contains("我的专属顾问"));
		assertTrue(tabTexts(main).contains("王磊"));
		assertTrue(tabTexts(main).contains("2016款 奥迪A4L 35 TFSI 舒适型"));

		tapShown(demand.findViewById(R.id.watchOrderTv));
		assertTrue(demand.isFinishing());
		// Tapping the watch-order text finishes the form and opens the main screen by URI.
		assertEquals("yiche.adviser://showmain?p=1", shadowOf(demand).getNextStartedActivity().getDataString());
	}

	@Test
	public void bookingByH5WithAConsultantChoosesAmongTheirBrandsAndARepeatedSeriesIsRefused() {
		TestSupport.register(server, PHONE, PASSWORD);
		// The user logs in first, so submitting goes straight to the server.
		logIn(new Intent(), PHONE, PASSWORD);
		// Both forms below are opened with this intent, so the second booking is for the same
		// consultant and the same series.
		Intent h5 = new Intent().putExtra("counselorid", "2").putExtra("counselorname", "李娜");
		DemandActivity demand = open(DemandActivity.class, h5);
		assertEquals("买车顾问：李娜", text(demand, R.id.demand_consultant_tv));
		// With a counselorid, the form opens ConsultantChooseCar instead of ChooseCar.
		chooseCar(demand, ConsultantChooseCar.class, "本田", "雅阁", "2.0L 舒适版");
		choosePlanAndTime(demand, "新车贷款", "30天内");
		tapShown(demand.findViewById(R.id.demand_submit_btn));
		waitFor(() -> visibleTexts(demand.findViewById(R.id.demand_frame)).contains("预约已提交"));
		assertTrue(text(demand, R.id.tipTv).contains("李娜 13900001002"));

		DemandActivity again = open(DemandActivity.class, h5);
		chooseCar(again, ConsultantChooseCar.class, "本田", "雅阁", "2.4L 豪华版");
		choosePlanAndTime(again, "新车全款", "7天内");
		tapShown(again.findViewById(R.id.demand_submit_btn));
		// A second booking for another car of the same series is refused with an alert, and the
		// submitted page must not appear.
		waitFor(() -> alertMessage() != null);
		assertEquals("您已提交过该车系的购车需求，请勿重复提交", alertMessage());
		assertFalse(visibleTexts(again.findViewById(R.id.demand_frame)).contains("预约已提交"));
	}

	@Test
	public void aCarChosenAfterGoingBackToASeriesWithFewerCarsIsTheOneInTheForm() {
		// the second car of 宝马3系, back, then the only car of 宝马X1; 王磊 advises on 宝马
		DemandActivity demand = open(DemandActivity.class, new Intent());
		// After the brand come series and car pairs; the helper taps carsbtn_Close between pairs.
		chooseCar(demand, ChooseCar.class, "宝马", "宝马3系", "320Li 时尚型", "宝马X1", "sDrive20i 领先型");
		assertEquals("宝马X1 2016 sDrive20i 领先型", text(demand, R.id.demand_car_tv));
		DemandActivity withConsultant = open(DemandActivity.class, new Intent().putExtra("counselorid", "1").putExtra("counselorname", "王磊"));
		chooseCar(withConsultant, ConsultantChooseCar.class, "宝马", "宝马3系", "320Li 时尚型", "宝马X1", "sDrive20i 领先型");
		assertEquals("宝马X1 2016 sDrive20i 领先型", text(withConsultant, R.id.demand_car_tv));
	}

	@Test
	public void myConsultantTabShowsTheUsersStateAndFollowsTheServer() {
		TestSupport.register(server, PHONE, PASSWORD);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		assertTrue(tabTexts(main).contains("已预约过？请登录"));

		main.findViewById(R.id.tv_my_consultant_to_login).performClick();
		logIn(shadowOf(main).getNextStartedActivity(), PHONE, PASSWORD);
		// Both conditions are needed, so the wait cannot pass while the old login prompt still
		// shows next to the new text.
		waitFor(() -> tabTexts(main).contains("您还没有专属买车顾问") && !tabTexts(main).contains("已预约过？请登录"));

		// a booking in a city without advisers waits for one
		bookByApi(main, "2501", "5001");
		main.findViewById(R.id.menuItem_myconsultant_textVeiw).performClick();
		waitFor(() -> tabTexts(main).contains("正在为您分配专属买车顾问，请耐心等待"));
		// The pending booking shows its series and city.
		assertTrue(tabTexts(main).contains("卡罗拉"));
		assertTrue(tabTexts(main).contains("成都"));

		// The server cancels this user's orders, and clicking the tab again reloads it from the
		// server.
		server.cancelOrders(PHONE);
		main.findViewById(R.id.menuItem_myconsultant_textVeiw).performClick();
		waitFor(() -> tabTexts(main).contains("您的订单已失效，可重新预约"));
		assertTrue(tabTexts(main).contains("重新预约买车顾问"));
		assertFalse(tabTexts(main).contains("正在为您分配专属买车顾问，请耐心等待"));

		// another main screen shows its own tip; 3 s later each screen's tip is hidden
		MainActivity again = open(MainActivity.class, new Intent().putExtra("p", "1"));
		waitFor(() -> tabTexts(again).contains("您的订单已失效，可重新预约"));
		// Sleeping 3000 ms on the clock lets the timed hiding of both tips run before the checks.
		SystemClock.sleep(3000);
		assertFalse(tabTexts(main).contains("您的订单已失效，可重新预约"));
		assertFalse(tabTexts(again).contains("您的订单已失效，可重新预约"));
	}

	@Test
	public void theAllOrdersPageCopiesAndShowsNothingBeforeItsAdviserIsLoaded() {
		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		// The fragment is built with the main screen and shown in mainframe before any adviser
		// data has loaded.
		MyConsultantAllOrderFragment page = new MyConsultantAllOrderFragment(main);
		page.showWithoutAnimations(main, R.id.mainframe);
		idle();
		TestSupport.tap(page.getView().findViewById(R.id.btn_my_consultant_add_wechat));
		TestSupport.tap(page.getView().findViewById(R.id.btn_my_consultant_know_consultant));
		// Null means neither tap started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theConsultantsChooserStillChoosesAfterTheScreenIsRecreated() {
		Intent toChooser = new Intent(RuntimeEnvironment.getApplication(), ConsultantChooseCar.class).putExtra("Consultant_ID", "2").putExtra("Consultant_Name", "李娜");
		ActivityController<ConsultantChooseCar> screen = TestSupport.closeAfter(Robolectric.buildActivity(ConsultantChooseCar.class, toChooser).setup());
		// recreate destroys and rebuilds the activity, so the chooser used below is the new
		// instance.
		screen.recreate();
		ConsultantChooseCar chooser = screen.get();
		// The brand page is found by the tag that FragmentPagerAdapter gives page 0.
		View brands = chooser.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_view_group + ":0").getView();
		tapRow(brands.findViewById(R.id.lv_brand), "本田");
		tapRow(brands.findViewById(R.id.lv_series_list), "雅阁");
		tapRow(brands.findViewById(R.id.lv_car_list), "2.0L 舒适版");
		brands.findViewById(R.id.select_r).performClick();
		assertTrue(chooser.isFinishing());
		assertEquals("2.0L 舒适版", shadowOf(chooser).getResultIntent().getStringExtra("carName"));
	}

	@Test
	public void evaluatingTheConsultantSendsStarsOptionsAndTextThenShowsThemReadOnly() {
		MainActivity main = askToEvaluate();
		EvaluateConsultantActivity evaluate = open(EvaluateConsultantActivity.class, shadowOf(main).getNextStartedActivity());
		View options = evaluate.findViewById(R.id.contentLayout);
		// Waits until all five option labels have loaded from the server.
		waitFor(() -> visibleTexts(options).containsAll(List.of("服务热情", "专业可靠", "响应及时", "帮我省钱", "耐心细致")));
		assertEquals("您的买车顾问：王磊", text(evaluate, R.id.guideTv));
		((RatingBar) evaluate.findViewById(R.id.review_ratingBar)).setRating(4);
		optionBox(options, "专业可靠").performClick();
		((EditText) evaluate.findViewById(R.id.reviewEt)).setText("讲解很专业");
		tapShown(evaluate.findViewById(R.id.reviewAction));
		waitFor(evaluate::isFinishing);
		// The success toast uses the app's own layout, which toastText reads.
		assertEquals("评论买车顾问成功！", toastText());

		// the tab reloads after an evaluation: the order now offers to see it
		waitFor(() -> tabTexts(main).contains("查看评价"));
		textView(main.findViewById(R.id.mainframe), "查看评价").performClick();
		EvaluateConsultantActivity shown = open(EvaluateConsultantActivity.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> visibleTexts(shown.findViewById(R.id.reviewContentTv)).contains("讲解很专业"));
		RatingBar stars = (RatingBar) shown.findViewById(R.id.review_ratingBar);
		// The stars come back as 4, and the bar is for display only.
		assertEquals(4f, stars.getRating(), 0f);
		assertTrue(stars.isIndicator());
		View shownOptions = shown.findViewById(R.id.contentLayout);
		assertTrue(optionBox(shownOptions, "专业可靠").isChecked());
		assertFalse(optionBox(shownOptions, "服务热情").isChecked());
		// The options cannot be clicked, and the send button and text field are hidden.
		assertFalse(optionBox(shownOptions, "专业可靠").isClickable());
		assertFalse(shown.findViewById(R.id.reviewAction).isShown());
		assertFalse(shown.findViewById(R.id.reviewEt).isShown());
	}

	@Test
	public void anEvaluationOpenedOfflineIsSentWithoutTheOptions() {
		MainActivity main = askToEvaluate();
		Intent toEvaluate = shadowOf(main).getNextStartedActivity();

		// offline while the screen opens: the options are not asked for; back online, the user sends stars only
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		EvaluateConsultantActivity evaluate = open(EvaluateConsultantActivity.class, toEvaluate);
		// The saved network info is put back after the screen has opened offline, so the send
		// below goes through.
		shadowOf(network).setActiveNetworkInfo(online);
		((RatingBar) evaluate.findViewById(R.id.review_ratingBar)).setRating(5);
		// Only stars are set: no option is chosen and no text is typed.
		tapShown(evaluate.findViewById(R.id.reviewAction));
		waitFor(evaluate::isFinishing);
		assertEquals("评论买车顾问成功！", toastText());
		waitFor(() -> tabTexts(main).contains("查看评价"));
	}

	// ---------------------------------------------------------------- helpers

	/** A user who booked an adviser taps 评价顾问 on the my-consultant tab; the main screen it was tapped on. */
	private MainActivity askToEvaluate() {
		TestSupport.register(server, PHONE, PASSWORD);
		logIn(new Intent(), PHONE, PASSWORD);
		MainActivity main = open(MainActivity.class, new Intent().putExtra("p", "1"));
		// A booking in city 201 gives the tab an adviser and the 评价顾问 link.
		bookByApi(main, "201", "1001");
		main.findViewById(R.id.menuItem_myconsultant_textVeiw).performClick();
		waitFor(() -> tabTexts(main).contains("评价顾问"));
		textView(main.findViewById(R.id.mainframe), "评价顾问").performClick();
		return main;
	}

	/** A tap on a view the user sees. */
	private static void tapShown(View view) {
		// Fails on a hidden view, so no tap reaches a view the user could not press.
		assertTrue(view.isShown());
		TestSupport.tap(view);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> tabTexts(MainActivity main) {
		// Pending main-thread work runs first, so the texts reflect finished updates.
		idle();
		return visibleTexts(main.findViewById(R.id.mainframe));
	}

	/** The row of a list showing this text, once the list has it. */
	private static View row(final View root, final String text) {
		final View[] found = new View[1];
		// The row is stored in a one-element array so the lambda can return it once it appears.
		waitFor(() -> (found[0] = findRow(root, text)) != null);
		return found[0];
	}

	private static View findRow(View view, String text) {
		// Hidden views and their children are not searched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			// The list is measured at 720×6000 pixels and laid out so its adapter makes child
			// views. Rows beyond that height are not made and cannot be found.
			list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 720, 6000);
			// Only the list's direct children count as rows; lists nested inside a row are not
			// searched.
			for (int i = 0; i < list.getChildCount(); i++) {
				if (visibleTexts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
			return null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = findRow(((ViewGroup) view).getChildAt(i), text);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	private static void tapRow(View root, String text) {
		View row = row(root, text);
		AbsListView list = (AbsListView) row.getParent();
		// The position comes from the list, and performItemClick calls the list's item listener as
		// a tap on that row would.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * Brand → series → car in the chooser the form starts, then "完成"; the form gets the result. A further series and
	 * car are picked after going back from the car list.
	 */
	private void chooseCar(DemandActivity demand, Class<? extends FragmentActivity> chooserClass, String brand,
			String... seriesAndCars) {
		tapShown(demand.findViewById(R.id.demand_car_layout));
		Intent toChooser = shadowOf(demand).getNextStartedActivityForResult().intent;
		assertEquals(chooserClass.getName(), toChooser.getComponent().getClassName());
		FragmentActivity chooser = open(chooserClass, toChooser);
		View page = chooser.getWindow().getDecorView();
		if (chooser instanceof ConsultantChooseCar) {
			// the first page: the consultant's own brands
			page = chooser.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.guide_view_group + ":0").getView();
		}
		tapRow(page.findViewById(R.id.lv_brand), brand);
		// Even indexes are series and odd ones are cars. For example, 宝马3系, 320Li 时尚型, 宝馬X1,
		// sDrive20i 领先型 makes two rounds, with carsbtn_Close pressed before the second.
		for (int i = 0; i < seriesAndCars.length; i += 2) {
			if (i > 0) {
				tapShown(page.findViewById(R.id.carsbtn_Close));
			}
			tapRow(page.findViewById(R.id.lv_series_list), seriesAndCars[i]);
			tapRow(page.findViewById(R.id.lv_car_list), seriesAndCars[i + 1]);
		}
		// select_r hands back the choice; the chooser must finish before its result is delivered
		// to the form.
		page.findViewById(R.id.select_r).performClick();
		assertTrue(chooser.isFinishing());
		shadowOf(demand).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** The plan and the time, each picked on the page the form opens over itself. */
	private void choosePlanAndTime(DemandActivity demand, String plan, String time) {
		View frame = demand.findViewById(R.id.demand_frame);
		tapShown(demand.findViewById(R.id.demand_project_layout));
		// The option rows appear inside demand_frame, and coItemMainLayout in the matching row is
		// what takes the tap.
		tapShown(row(frame, plan).findViewById(R.id.coItemMainLayout));
		assertEquals(plan, text(demand, R.id.demand_project_tv));
		tapShown(demand.findViewById(R.id.demand_plan_layout));
		tapShown(row(frame, time).findViewById(R.id.coItemMainLayout));
		assertEquals(time, text(demand, R.id.demand_plan_tv));
	}

	/** The login form (CarOrderLoginFragment) as LoginActivity shows it: phone, password, "登录". */
	private LoginActivity logIn(Intent toLogin, String phone, String password) {
		LoginActivity login = open(LoginActivity.class, toLogin);
		((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		tapShown(login.findViewById(R.id.toPayTv));
		// The login screen must finish with RESULT_OK and the stored login flag set before the
		// caller continues.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PreferenceTool.get("isLogin", false));
		return login;
	}

	/** The visible text view showing exactly this text. */
	private static TextView textView(View view, String text) {
		// Hidden views and their children are skipped, so only text the user can see matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The check box of an evaluation option (its row: label and box). */
	private static CheckBox optionBox(View options, String name) {
		View label = textView(options, name);
		assertNotNull(name, label);
		// The check box is looked up in the label's parent row. assertNotNull names the option if
		// its label is missing.
		return (CheckBox) ((View) label.getParent()).findViewById(R.id.guideCheckBox);
	}

	private static String toastText() {
		// Reads txt_msg from the latest toast, so it works only for toasts that use the app's own
		// layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_msg)).getText().toString();
	}

	/** A booking sent as the form sends it (CreateOrderV2), by the logged-in user. */
	private static void bookByApi(Activity host, String cityId, String serialId) {
		// The arguments after the flag are key and value pairs in order. Adviser, brand, car and
		// year are sent empty, and Tool.getVersionCode is sent as ClientVer.
		TestSupport.send(host, URLs.CREATEORDER_URL, RESTHttp.HttpMethod.POST, true, "CityId", cityId, "AdviserId", "",
				"MasterBrandId", "", "CarSerialId", serialId, "CarId", "", "YearType", "", "SellType", "0", "PlanSellTimeType", "7",
				"ClientVer", Tool.getVersionCode());
	}
}
