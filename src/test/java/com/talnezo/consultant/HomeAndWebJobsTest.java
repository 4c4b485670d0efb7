package com.talnezo.consultant;

import static com.talnezo.consultant.TestSupport.open;
import static com.talnezo.consultant.TestSupport.tap;
import static com.talnezo.consultant.TestSupport.visibleTexts;
import static com.talnezo.consultant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshEPWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.SelectPictureActivity;
import com.talnezo.consultant.activity.AllAdvisersActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.activity.ShareActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.bean.AdvisersBean;
import com.talnezo.consultant.fragment.WebViewFragment;
import com.talnezo.consultant.impl.AdvisersImpl;
import com.talnezo.consultant.impl.ConsultantImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.simple.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 3, 4, 5 and 17 of issue 8: the Home tab, all advisers, the web pages, and share / pay / upload from a web page. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndWebJobsTest {

	/** a 1x1 picture */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
	/**
	 * The detail page of the first adviser; it already has a query, so the app appends its version
	 * parameter with "&".
	 */
	private static final String ADVISER_1_PAGE = "http://h5.carshop.example/adviser/AdviserDetail.aspx?AdviserId=1";

	/**
	 * Created fresh in setUp, so each test sees only the codes, feedback and users of its own run.
	 */
	private StubServer server;
	private MaiCheApplication app;

	@After
	public void closeScreens() {
		// Closes what the tests opened so that no screen's pending work runs into the next test.
		TestSupport.closeScreens();
	}

	@Before
	public void chooseBeijing() {
		// The server must exist before the city and config steps below, since both reach it.
		server = TestSupport.server();
		app = (MaiCheApplication) RuntimeEnvironment.getApplication();
		TestSupport.chooseCity("201", "北京");
		// the application asks for GetBaseConfig on start (the banners come with it), but it started before the server
		waitFor(() -> {
			// Done once the config holds IndexImages; until then each pass asks for the base
			// config again and returns false, so waitFor keeps polling.
			if (!TextUtils.isEmpty(ConfigUtil.getConfig(app, "IndexImages", ConsultantImpl.getInstance(app).getConfigDao()))) {
				return true;
			}
			ConfigUtil.updateConfig(app, ConsultantImpl.getInstance(app).getConfigDao());
			return false;
		});
	}

	@Test
	public void homeTabShowsBuyerCountAverageSavingBannersAndTheTopAdvisers() {
		MainActivity main = open(MainActivity.class, null);
		LinearLayout advisers = (LinearLayout) main.findViewById(R.id.advisersContent_layout);
		// Beijing: 12860 buyers in the data file; its three advisers save 1.6, 0.9 and 0.7 (10k) on average
		waitFor(() -> advisers.getChildCount() == 3 && visibleTexts(main.getWindow().getDecorView()).contains("12,860 人正在这里买车"));
		// The shown average is the mean of the three savings: (1.6 + 0.9 + 0.7) / 3 = 3.2 / 3 ≈
		// 1.07, shown to one decimal as 1.1.
		assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("平均节省 1.1 万"));

		// best score first: 王磊 4.8, 李娜 4.6, 张强 4.2
		List<String> names = new ArrayList<String>();
		// Each child of the layout is one adviser card whose first visible text is the name, so
		// the list gives the order the Home tab sorted them in.
		for (int i = 0; i < advisers.getChildCount(); i++) {
			names.add(visibleTexts(advisers.getChildAt(i)).get(0));
		}
		assertEquals(List.of("王磊", "李娜", "张强"), names);

		// the banners are the two of the config (IndexImages), each opening its own link
		ViewPager banners = (ViewPager) main.findViewById(R.id.slide_viewPager);
		// A set, because the order of the pager's children need not match the order of the config
		// entries.
		Set<String> links = new HashSet<String>();
		for (int i = 0; i < banners.getChildCount(); i++) {
			banners.getChildAt(i).findViewById(R.id.pic_view).performClick();
			// Each click starts a web screen; taking the next started intent pairs every click
			// with its own url.
			links.add(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		}
		assertEquals(Set.of("http://h5.carshop.example/Adviser/AdviserHelps.aspx", "http://h5.consultant-app.example/adviser/Activity.aspx"), links);

		// the stories page asks for login; once logged in, the stories view loads the page's redirect (read lower-cased)
		String story = "http://h5.carshop.example/adviser/adviserstories.aspx?story=2";
		TestSupport.register(server, "13912345678", "secret123");
		WebView stories = ((EPWebView) main.findViewById(R.id.story_webView)).getWebView();
		// Feeds the login link to the stories view's client as if the page had followed it; the
		// redirect is encoded so the story's own query survives inside redirecturl.
		shadowOf(stories).getWebViewClient().shouldOverrideUrlLoading(stories, "ep://api.maiche.biz/longin?redirecturl=" + Uri.encode(story));
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// The login screen is opened with the very intent the app asked a result for, so its
		// result can be handed back to the main screen below.
		LoginActivity login = open(LoginActivity.class, asked.intent);
		((EditText) login.findViewById(R.id.phoneEt)).setText("13912345678");
		((EditText) login.findViewById(R.id.passwordEt)).setText("secret123");
		tap(login.findViewById(R.id.toPayTv));
		waitFor(login::isFinishing);
		// Delivering the login result back to the main screen is what makes the stories view load
		// the redirect.
		shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The story url has a query already, so the version parameter follows with "&".
		assertEquals(story + "&h5_lastmodified_version=1", shadowOf(stories).getLastLoadedUrl());
	}

	@Test
	public void allAdvisersListsTheLocalTableAndARowOpensTheAdvisersPage() {
		MainActivity main = open(MainActivity.class, null);
		LinearLayout home = (LinearLayout) main.findViewById(R.id.advisersContent_layout);
		// The Home list must have filled the local table before the more link is followed, since
		// the all-advisers screen reads that table.
		waitFor(() -> home.getChildCount() == 3);
		main.findViewById(R.id.moreAdvisers_layout).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(AllAdvisersActivity.class.getName(), more.getComponent().getClassName());

		AllAdvisersActivity all = open(AllAdvisersActivity.class, more);
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.pullToRefreshView);
		ListView list = pull.getRefreshableView();
		assertEquals(3, list.getAdapter().getCount());
		// Starting a refresh triggers the load of the next page; with three advisers there is
		// none, so the count must not change.
		pull.setRefreshing(true); // pull-up: no next page for three advisers
		assertEquals(3, list.getAdapter().getCount());

		// Position 1 is the second adviser by score; building its row view directly avoids needing
		// a laid-out list.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(visibleTexts(row).containsAll(List.of("李娜", "北京", "本田 大众 丰田")));
		row.findViewById(R.id.root_layout).performClick();
		Intent page = shadowOf(all).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("李娜", page.getStringExtra("titleText"));
		// The row opens the url stored for that adviser, whose id is 2.
		assertEquals("http://h5.carshop.example/adviser/AdviserDetail.aspx?AdviserId=2", page.getStringExtra("url"));
	}

	@Test
	public void homeFollowsTheChosenCity() {
		MainActivity main = open(MainActivity.class, null);
		LinearLayout advisers = (LinearLayout) main.findViewById(R.id.advisersContent_layout);
		ViewPager banners = (ViewPager) main.findViewById(R.id.slide_viewPager);
		// Waiting for Beijing's figures first makes sure the later check sees them replaced, not
		// merely not yet shown.
		waitFor(() -> advisers.getChildCount() == 3 && visibleTexts(banners).contains("12,860 人正在这里买车"));
		// what the city choice does (job 2): saves the city, then posts cityChange_Event
		TestSupport.chooseCity("2401", "上海");
		// Posted by hand because chooseCity only saves the city; the Home tab reloads only on this
		// event.
		EventBus.getDefault().post("2401", "cityChange_Event");
		// Shanghai: 10422 buyers, two advisers; no banner keeps Beijing's figures
		waitFor(() -> advisers.getChildCount() == 2 && visibleTexts(banners).contains("10,422 人正在这里买车"));
		// The banners are rebuilt for the new city, so none may still carry the old buyer count.
		assertFalse(visibleTexts(banners).contains("12,860 人正在这里买车"));
		assertTrue(visibleTexts(advisers).containsAll(List.of("刘洋", "陈静", "上海")));
		// Shanghai's advisers are also written to the local table under their own city id.
		assertEquals(2, AdvisersImpl.getInstance(app).getAdvisersListByCityID("2401").size());
	}

	@Test
	public void homeComesBackWhenTheSystemRecreatesTheMainScreen() {
		// The controller is kept instead of the activity because recreate() replaces the activity
		// it holds.
		ActivityController<MainActivity> screen = TestSupport.closeAfter(Robolectric.buildActivity(MainActivity.class).setup());
		waitFor(() -> ((LinearLayout) screen.get().findViewById(R.id.advisersContent_layout)).getChildCount() == 3);
		// a configuration change: the system brings the Home fragment back through its no-argument constructor
		screen.recreate();
		// Looked up again after recreate: the old layout belongs to the destroyed activity.
		LinearLayout advisers = (LinearLayout) screen.get().findViewById(R.id.advisersContent_layout);
		waitFor(() -> advisers.getChildCount() == 3);
		assertTrue(visibleTexts(advisers).containsAll(List.of("王磊", "李娜", "张强")));
	}

	@Test
	public void allAdvisersShowTwentyAtATimeAndEachPullUpAddsTheNext() {
		List<AdvisersBean> stored = new ArrayList<AdvisersBean>();
		// Twenty-five advisers with ids 101 to 125, more than one page of twenty, all in Beijing
		// so the list shows them.
		for (int i = 1; i <= 25; i++) {
			AdvisersBean bean = new AdvisersBean();
			bean.setAdviserId(100 + i);
			bean.setAdviserName("顾问" + i);
			bean.setScore("4.0");
			bean.setUrl("http://h5.carshop.example/adviser/AdviserDetail.aspx?AdviserId=" + (100 + i));
			bean.setCityID("201");
			stored.add(bean);
		}
		// what Home stores from GetAdvisers (job 3)
		AdvisersImpl.getInstance(app).saveAdvisersByCityID(stored, "201");

		// resumed without idling the main looper: no answer left over from another test's Home tab rewrites the table meanwhile
		AllAdvisersActivity all = TestSupport.closeAfter(Robolectric.buildActivity(AllAdvisersActivity.class).create().start().resume()).get();
		PullToRefreshListView pull = (PullToRefreshListView) all.findViewById(R.id.pullToRefreshView);
		ListView list = pull.getRefreshableView();
		// The first page holds twenty rows out of the twenty-five stored.
		assertEquals(20, list.getAdapter().getCount());
		pull.setRefreshing(true);
		// One pull-up adds the remaining five; the last row, at position 24, is the twenty-fifth
		// adviser.
		assertEquals(25, list.getAdapter().getCount());
		assertTrue(visibleTexts(list.getAdapter().getView(24, null, list)).contains("顾问25"));
		// Further pulls find no next page; the count stays at 25 each time, which also shows the
		// refresh state was reset rather than stuck.
		pull.setRefreshing(true); // the end: nothing more, and the refresh ends again
		assertEquals(25, list.getAdapter().getCount());
		pull.setRefreshing(true);
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void webPagesLoadTheirUrlWithTheAppsCookies() throws Exception {
		// Registering logs the user in, so the token the app keeps must appear in each page's
		// cookies.
		String token = register("13912345678");
		MainActivity main = open(MainActivity.class, null);
		LinearLayout advisers = (LinearLayout) main.findViewById(R.id.advisersContent_layout);
		waitFor(() -> advisers.getChildCount() == 3);

		advisers.getChildAt(0).findViewById(R.id.root_layout).performClick();
		assertOpensWithCookies(main, ADVISER_1_PAGE, token);
		main.findViewById(R.id.info_layout).performClick();
		assertOpensWithCookies(main, "http://h5.autodeal.example/Adviser/AdviserHelps.aspx", token);

		main.findViewById(R.id.menuItem_act_textVeiw).performClick();
		// The tab switch completes only when the main looper runs its queued work, so the
		// fragment's views exist after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		EPWebView activities = ((PullToRefreshEPWebView) main.findViewById(R.id.pullToRefreshScrollView)).getRefreshableView();
		assertLoadedWithCookies(activities, "http://h5.consultant-app.example/adviser/Activity.aspx", token);

		main.findViewById(R.id.menuItem_more_textVeiw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(main.findViewById(R.id.agreement_layout));
		assertOpensWithCookies(main, "http://h5.carshop.example/adviser/Agreement.aspx", token);
		tap(main.findViewById(R.id.coupon_layout));
		// The coupon link is kept as given, percent-encoded inner url included; the check compares
		// it character for character.
		assertOpensWithCookies(main, "http://h5.carshop.example/redirect.aspx?url=http%3a%2f%2fi.m.carshop.example%2fcoupon%2fcouponlist.aspx%3fsource%3dapp", token);
	}

	@Test
	public void aWebPageWithItsOwnTitleBarGivesTheScreensBarBackWhenItClosesAfterAPull() {
		MainActivity main = open(MainActivity.class, null);
		// The parent of the title text is the screen's whole title bar, the view the page hides
		// and gives back.
		View bar = (View) main.findViewById(R.id.title_textView).getParent();
		WebViewFragment page = new WebViewFragment(main);
		page.setParams("http://h5.carshop.example/adviser/Agreement.aspx", "服务协议", bar);
		page.setRefreshable(true);
		// Shown without animations so the fragment is attached as soon as the looper idles, before
		// its refresh view is looked up.
		page.showWithoutAnimations(main, R.id.mainframe);
		TestSupport.idle();
		page.onRefresh();
		((PullToRefreshScrollView) page.getView().findViewById(R.id.pullToRefreshScrollView)).setRefreshing(true);
		assertEquals(View.GONE, bar.getVisibility());
		page.dimiss();
		// Closing the fragment runs through the looper; only after idling has the bar been shown
		// again.
		TestSupport.idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void aSecureLinkAndAnAddressWithoutSchemeLoadInThePage() {
		WebViewActivity page = openPage(ADVISER_1_PAGE);
		EPWebView view = (EPWebView) page.findViewById(R.id.content_webView);
		WebView web = view.getWebView();
		// Hosts matching this pattern are the ones the view treats as its own, which is why the
		// links below load in place.
		assertEquals(Set.of("*.example"), EPWebView.WhiteList); // the config's white list
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.carshop.example/adviser/Agreement.aspx");
		// An https link is loaded in the same view, with the version parameter appended behind
		// "?".
		assertEquals("https://h5.carshop.example/adviser/Agreement.aspx?h5_lastmodified_version=1", shadowOf(web).getLastLoadedUrl());
		view.loadUrl("h5.carshop.example/adviser/Agreement.aspx");
		assertEquals("http://h5.carshop.example/adviser/Agreement.aspx?h5_lastmodified_version=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aWebPageSharesThroughTheSharePanelToTargetsThatAreNotThere() throws Exception {
		WebViewActivity page = openPage(ADVISER_1_PAGE);
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ep://api.maiche.biz/share");
		shadowOf(Looper.getMainLooper()).idle();
		// The share link makes the app ask the page for its share info through the bridge, seen as
		// this javascript: load.
		assertEquals("javascript:window.jsInterface.callShare(getYiChe_HMC_ShareInfo());", shadowOf(web).getLastLoadedUrl());
		// Fakes the page's answer; the icon url is sent percent-encoded and expected decoded in
		// the share intent.
		pageCalls(web, "callShare", new JSONObject().put("Title", "王磊").put("Content", "我的买车顾问")
				.put("IconURL", "http%3A%2F%2Fh5.carshop.example%2Fimg%2Fadviser%2F1.png").put("LinkURL", ADVISER_1_PAGE).toString());

		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://h5.carshop.example/img/adviser/1.png", share.getStringExtra("IconURL"));
		ShareActivity panel = open(ShareActivity.class, share);
		assertTrue(visibleTexts(panel.getWindow().getDecorView()).containsAll(List.of("微信好友", "新浪微博")));

		tap(panel.findViewById(R.id.share_wx_friend_tv)); // fetches the icon first, then finds no WeChat
		// The icon is fetched before the share target is checked, so the dialog appears only after
		// that fetch returns.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("未安装微信或微信版本过低，请安装微信5.0以上版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(panel.findViewById(R.id.share_qq_tv));
		assertEquals(List.of("未安装手机QQ客户端"), visibleTexts(ShadowToast.getLatestToast().getView()));
		tap(panel.findViewById(R.id.share_weibo_tv)); // the social service answers at once: the panel closes
		assertTrue(panel.isFinishing());
	}

	@Test
	public void aWebPagePaysAlipayAnswersUnpaidAndWeChatIsNotInstalled() throws Exception {
		WebViewActivity page = openPage(ADVISER_1_PAGE);
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ep://huimaichepay");
		shadowOf(Looper.getMainLooper()).idle();
		// As with share, the pay link makes the app ask the page for its pay info through the
		// bridge.
		assertEquals("javascript:window.jsInterface.callPay(getPayInfoForBitautoApp());", shadowOf(web).getLastLoadedUrl());

		pageCalls(web, "callPay", "{\"payType\":1,\"payInfo\":\"partner=2088&out_trade_no=7001\"}");
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setPayResultForBitautoApp("));
		// The page is told the outcome as a JSON string in the first argument of
		// setPayResultForBitautoApp.
		JSONObject told = new JSONObject(jsArguments(shadowOf(web).getLastLoadedUrl()).get(0));
		assertEquals(1, told.getInt("payType"));
		assertTrue(told.getString("sdkResult"), told.getString("sdkResult").startsWith("resultStatus={6001}"));
		// An unpaid answer is passed back to the page only; the screen shows no message of its
		// own.
		assertNull(ShadowToast.getLatestToast()); // unpaid as cancelled: no message

		// Pay type 2 carries its pay info as a JSON string nested inside the argument, hence the
		// double escaping.
		pageCalls(web, "callPay", "{\"payType\":2,\"payInfo\":\"{\\\"appId\\\":\\\"wx1\\\",\\\"prepayId\\\":\\\"p1\\\"}\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("未安装微信或微信版本不支持支付，请安装微信5.0以上版本", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aPictureChosenForAWebPageIsUploadedAndThePageIsTold() throws Exception {
		register("13912345678");
		WebViewActivity page = openPage("http://h5.consultant-app.example/adviser/Activity.aspx");
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ep://api.maiche.biz/startuploadfile?id=photo1");
		ShadowActivity.IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
		// The request code the page uses for choosing a picture; the result below must be
		// delivered with the same intent.
		assertEquals(0x78, choose.requestCode);
		assertEquals(SelectPictureActivity.class.getName(), choose.intent.getComponent().getClassName());

		SelectPictureActivity chooser = open(SelectPictureActivity.class, choose.intent);
		ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picture = new File(app.getCacheDir(), "car.png");
		// The decoded picture is written to a real file so the app can read and upload it from a
		// file uri.
		Files.write(picture.toPath(), Base64.decode(PNG, 0));
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The chooser finishes as soon as the gallery returns a picture; its result is then handed
		// to the page as if the system did.
		assertTrue(chooser.isFinishing());
		shadowOf(page).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:finishUploadFile("));
		List<String> told = jsArguments(shadowOf(web).getLastLoadedUrl());
		JSONObject answer = new JSONObject(told.get(0));
		assertTrue(answer.getBoolean("Result"));
		// sent over https: the service names the picture with the scheme it was sent on
		assertTrue(answer.getString("PicUrl"), answer.getString("PicUrl").startsWith("https://h5.consultant.example/gift/pic/"));
		// The second argument is the element id taken from the startuploadfile link, so the page
		// knows which field the upload belongs to.
		assertEquals("photo1", told.get(1));
	}

	@Test
	public void anUploadTheServerRefusesStillTellsThePage() throws Exception {
		// not logged in: the upload service answers 403
		WebViewActivity page = openPage("http://h5.consultant-app.example/adviser/Activity.aspx");
		// No register() call here, so the upload runs without a login.
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ep://api.maiche.biz/startuploadfile?id=photo2");
		ShadowActivity.IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
		File picture = new File(app.getCacheDir(), "car.png");
		Files.write(picture.toPath(), Base64.decode(PNG, 0));
		// The result goes straight to the page, skipping the chooser; the type extra stands in for
		// the chooser's answer.
		shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)).putExtra("type", 0));
		// The page is first told that the upload of that element has started, before the server
		// answers.
		assertEquals("javascript:startUploadFile('photo2')", shadowOf(web).getLastLoadedUrl());
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:finishUploadFile("));
		// A refused upload is reported with an empty first argument and the element id.
		assertEquals(List.of("", "photo2"), jsArguments(shadowOf(web).getLastLoadedUrl()));
	}

	@Test
	public void aPagesTitleButtonKeepsTheQueryOfItsLinkAndSkipsAnEmptyEntry() throws Exception {
		WebViewActivity page = openPage(ADVISER_1_PAGE);
		// The spec has an empty entry between ";;"; the button must still take its title and url,
		// with the url's own query kept whole.
		pageCalls(webView(page), "onTitleBarControl", "王磊", "Title=顾问;;Url=" + ADVISER_1_PAGE + ";Type=2");
		assertEquals("顾问", ((Button) page.findViewById(R.id.right_button)).getText().toString());
		tap(page.findViewById(R.id.right_button));
		assertEquals(ADVISER_1_PAGE, shadowOf(page).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aWebViewLoadedAgainDestroysTheOldOneAndAClosedPageDropsItsQueuedScript() throws Exception {
		WebViewActivity page = openPage(ADVISER_1_PAGE);
		EPWebView view = (EPWebView) page.findViewById(R.id.content_webView);
		view.loadData("<p>1</p>");
		WebView first = view.getWebView();
		view.loadData("<p>2</p>");
		// Loading content again replaces the inner web view and destroys the previous one.
		assertTrue(shadowOf(first).wasDestroyCalled());
		view.callJsFunc("Loaded", null); // queued on the main looper
		pageAsks(view.getWebView(), "onTitleBarControl", "王磊", "Title=顾问"); // the screen's title bar change, queued too
		TestSupport.closeScreens();
		// No assertion follows: the test passes when the queued script and title change run after
		// the screens are closed without throwing.
		TestSupport.idle();
	}

	@Test
	public void aPictureItsProviderHasNoRowForStillTellsThePage() {
		// Registers the provider under the authority used by the content uri below.
		Robolectric.setupContentProvider(NoRowProvider.class, "pictures.test");
		WebViewActivity page = openPage("http://h5.consultant-app.example/adviser/Activity.aspx");
		WebView web = webView(page);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ep://api.maiche.biz/startuploadfile?id=photo3");
		ShadowActivity.IntentForResult choose = shadowOf(page).getNextStartedActivityForResult();
		// A content uri the provider has no row for; type 1 marks it as such a uri rather than a
		// file.
		shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures.test/7")).putExtra("type", 1));
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:finishUploadFile("));
		// An unreadable picture still ends in finishUploadFile, with an empty answer and the
		// element id.
		assertEquals(List.of("", "photo3"), jsArguments(shadowOf(web).getLastLoadedUrl()));
	}

	// ---------------------------------------------------------------- helpers

	/** a picture provider that has no row for the picture asked for */
	public static class NoRowProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// An empty cursor with the requested columns: any query finds zero rows.
			return new MatrixCursor(columns);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** registers through the register screen (job 10) and returns the token the app keeps */
	private String register(String phone) throws Exception {
		// The isFirstToReg extra opens the login screen on its register form, where the code, name
		// and password fields are used.
		Intent intent = new Intent(app, LoginActivity.class).putExtra("isFirstToReg", true);
		LoginActivity login = open(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.phoneEt)).setText(phone);
		tap(login.findViewById(R.id.getVCodeTv));
		// The code is sent by the server asynchronously; the test reads it from the stub instead
		// of a real SMS.
		waitFor(() -> server.lastCode(phone) != null);
		((EditText) login.findViewById(R.id.VcodeEt)).setText(server.lastCode(phone));
		((EditText) login.findViewById(R.id.nameEt)).setText("测试用户");
		((EditText) login.findViewById(R.id.pwdEt)).setText("secret123");
		tap(login.findViewById(R.id.toPayTv));
		// Registration is complete once the app has stored the isLogin flag; only then is the
		// token saved.
		waitFor(() -> PreferenceTool.get("isLogin", false));
		return PreferenceTool.get("TokenKey");
	}

	private WebViewActivity openPage(String url) {
		// An empty title is passed so the page's own title comes from the test's bridge calls, if
		// any.
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("titleText", "").putExtra("url", url);
		return open(WebViewActivity.class, intent);
	}

	private static WebView webView(WebViewActivity page) {
		return ((EPWebView) page.findViewById(R.id.content_webView)).getWebView();
	}

	/** the page calls window.jsInterface.func(args): the script EPWebView injects sends it through prompt('epjs:…') */
	private static void pageCalls(WebView web, String func, String... args) throws Exception {
		// Same as pageAsks, then idles the main looper so that whatever the call posted has run
		// before the test checks.
		pageAsks(web, func, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** as pageCalls, leaving what the call queues on the main looper */
	private static void pageAsks(WebView web, String func, String... args) throws Exception {
		// The message mirrors what the injected script prompts with: "epjs:" then JSON with obj,
		// func and args, as in epjs:{"obj":"jsInterface","func":"callPay","args":[...]}.
		String message = "epjs:" + new JSONObject().put("obj", "jsInterface").put("func", func).put("args", new JSONArray(args));
		// The result's receiver does nothing, as the tests never read what the app answers to the
		// prompt.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// Calling the chrome client's prompt handler directly is how the app receives the page's
		// call when no browser runs.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result);
	}

	private void assertOpensWithCookies(Activity from, String url, String token) {
		// Each check consumes the next started intent, so calls must follow each click in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		WebViewActivity page = open(WebViewActivity.class, intent);
		assertLoadedWithCookies((EPWebView) page.findViewById(R.id.content_webView), url, token);
	}

	/** the web view was asked for the url (with the h5 version of the config) after the app's cookies were set for its host */
	private static void assertLoadedWithCookies(EPWebView view, String url, String token) {
		String loaded = shadowOf(view.getWebView()).getLastLoadedUrl();
		// The version parameter goes after "?" or, when the url has a query already, after "&";
		// the first adviser's page becomes "...AdviserId=1&h5_lastmodified_version=1".
		assertEquals(url + (url.contains("?") ? "&" : "?") + "h5_lastmodified_version=1", loaded);
		// Reading cookies for the loaded url checks they were set for that host before the load.
		String cookies = CookieManager.getInstance().getCookie(loaded);
		for (String cookie : List.of("UserTokenKey=" + token, "BitautoAppUserToken=" + token, "BitautoAppUserCityId=201", "ClientVer=88")) {
			// Spaces are removed and the string is wrapped in ";", so each cookie must match a
			// whole entry: "a=1; b=2" becomes ";a=1;b=2;", which contains ";b=2;" but not ";b=".
			assertTrue(cookies, (";" + cookies.replace(" ", "") + ";").contains(";" + cookie + ";"));
		}
	}

	/** the string arguments of a javascript:f('…','…') call, with the \\uXXXX escapes undone */
	private static List<String> jsArguments(String call) {
		// Everything between the first "(" and the last ")" is the argument list, such as
		// '','photo2' for javascript:finishUploadFile('','photo2').
		String inner = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
		List<String> args = new ArrayList<String>();
		// Splitting on "','" leaves the outer quotes on the first and last pieces: '','photo2'
		// splits into "'" and "photo2'".
		for (String quoted : inner.split("','")) {
			// Strips a leading and a trailing quote, so "'" becomes "" and "photo2'" becomes
			// "photo2", giving the list ["", "photo2"].
			String s = quoted.replaceAll("^'|'$", "");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				if (s.startsWith("\\u", i)) {
					sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					// Skips the five remaining chars of the six-char escape; the loop's increment
					// moves past the last one.
					i += 5;
				} else {
					sb.append(s.charAt(i));
				}
			}
			args.add(sb.toString());
		}
		return args;
	}
}
