/*
 * Builds a home screen with three parts: a banner carousel that advances by itself, an embedded
 * stories web page, and a list of up to three advisers. The carousel gets its images from a JSON
 * config string, or from two bundled drawables when that string yields nothing. Advisers and
 * statistics are first read from a local cache or database so something shows at once. They are
 * then requested over HTTP, and each success callback rewrites the stored copy and rebuilds the
 * affected views. A Timer thread hands the next page index to a main-thread Handler every three
 * seconds. Refresh and a city-change event re-run the remote requests, and onDestroy unregisters
 * from the event bus and cancels the timer.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.AutoHeightEPWebView;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.AllAdvisersActivity;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.activity.ShareActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.adapter.HomeSlideIconPagerAdapter;
import com.talnezo.consultant.bean.AdvisersBean;
import com.talnezo.consultant.impl.AdvisersImpl;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.CacheUtil;
import com.talnezo.consultant.utils.PayUtils;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.viewpagerindicator.IconPageIndicator;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页
 */
@SuppressLint("ValidFragment")
@ViewContainer(useIoc = true)
public class HomeFragment extends BaseFragment {
	/**
	 * onClick tells these two injected views apart by reference equality, not by id.
	 */
	@ViewComponent(clickEventSource = true)
	private LinearLayout moreAdvisers_layout;//查看更多谈车顾问
	@ViewComponent(clickEventSource = true)
	private TextView orderConsultant_textView;//预约谈车顾问
	/**
	 * Set by the one-argument constructor and overwritten in onActivityCreated. The timer task
	 * casts it to MainActivity, so the host activity must be that type.
	 */
	public Context mContext;
	/**
	 * Saved in onCreateView and used by resloveAdvisersData to inflate rows, so adviser rows can
	 * only be built after the view has been created.
	 */
	private LayoutInflater inflater;
	private RelativeLayout slideParent_layout;//幻灯片父布局
	private ViewPager slide_viewPager;//轮播图
	private HomeSlideIconPagerAdapter adapter;//广告图片适配器
	private FixedSpeedScroller scroller;//幻灯片自定义滚动器
	private IconPageIndicator indicator;//轮播小圆点
	private Timer timer;
	/**
	 * The timer-driven page change uses this duration in milliseconds. FixedSpeedScroller falls
	 * back to its 200 ms default after one scroll, so other scrolls use 200 ms.
	 */
	private int duration=500;
	/**
	 * Fallback banners used whenever the config string produces no entries.
	 */
	private List<Map<String, Object>> localIndexImageList;//本地广告图片list
	/**
	 * Data list handed to the adapter; onRefresh replaces this reference instead of editing it.
	 */
	private List<Map<String, Object>> showIndexImageList;//广告图片list
	private List<AdvisersBean> advisersList;
	private LinearLayout advisers_layout;
	private AutoHeightEPWebView story_webView;
	private LinearLayout advisersContent_layout;
	/**
	 * Page to open after a login started by the web view. It is set in onLogin and read in
	 * onActivityResult.
	 */
	private String redirectURL;
	/**
	 * The same map instance is passed to every adapter created here, and it is cleared and
	 * refilled in place rather than replaced.
	 */
	private Map<String, String> statisticsMap;//首页顾问统计信息
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment. The
	 * Timer thread posts here, and what == 1 carries the target page in arg1, so view changes run
	 * on this thread.
	 */
	private  Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					int index = msg.arg1;
					// The duration must be set just before setCurrentItem because the scroller
					// uses it for one scroll only.
					scroller.setmDuration(duration);
					slide_viewPager.setCurrentItem(index, true);
					indicator.setCurrentItem(index);
					break;
			}
		};
	}; 

	/**
	 * Constructor the system uses when it recreates the fragment; mContext stays null until
	 * onActivityCreated.
	 */
	public HomeFragment() {
		super();
		advisersList = new ArrayList<AdvisersBean>();
	} 

	public HomeFragment(Context context) {
		mContext = context;
		advisersList = new ArrayList<AdvisersBean>();
	}
	
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void setOrder(String order) {
		super.setOrder(order);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment the system recreates has no context from the constructor.
		mContext = getActivity();
		// Registration lets onCityChangeByEvent receive "cityChange_Event"; onDestroy undoes it.
		EventBus.getDefault().register(this);
		//广告栏
		ViewGroup.LayoutParams layoutParams = slideParent_layout.getLayoutParams();
		layoutParams.width = DeviceUtil.getScreenWidth(MaiCheApplication.mApp);
		// Keeps a 750:616 aspect ratio with integer math. For example, a width of 1080 gives
		// 1080*616/750 = 887.
		layoutParams.height = layoutParams.width * 616 / 750;
		slideParent_layout.setLayoutParams(layoutParams);
		//广告初始化
		localIndexImageList = new ArrayList<Map<String, Object>>();
		Uri imageUrl1 = Uri.parse("res://"+ mContext.getResources().getResourcePackageName(R.drawable.bg_banner1)+"/"+R.drawable.bg_banner1);
		Uri imageUrl2 = Uri.parse("res://"+ mContext.getResources().getResourcePackageName(R.drawable.bg_banner2)+"/"+R.drawable.bg_banner2);
		Map<String, Object> objMap1 = new HashMap<String, Object>();
		objMap1.put("imageUrl", imageUrl1);
		objMap1.put("linkUrl", "http://h5.carshop.example/Adviser/AdviserHelps.aspx");
		// The two local banners differ only in image and in this flag; the adapter decides what
		// the flag means.
		objMap1.put("showText", "0");
		objMap1.put("linkTitle", mContext.getResources().getString(R.string.know_advisers));
		Map<String, Object> objMap2 = new HashMap<String, Object>();
		objMap2.put("imageUrl", imageUrl2);
		objMap2.put("linkUrl", "http://h5.carshop.example/Adviser/AdviserHelps.aspx");
		objMap2.put("showText", "1");
		objMap2.put("linkTitle", mContext.getResources().getString(R.string.know_advisers));
		localIndexImageList.add(objMap1);
		localIndexImageList.add(objMap2);
		showIndexImageList = new ArrayList<Map<String, Object>>();
		//从配置中获取
		showIndexImageList.addAll(getConfigIndexImagesMap());
		//统计信息
		statisticsMap = new HashMap<String, String>();
 		//加载首页顾问统计信息
 		loadLocalDataGetHomePageConfig();
 		// Runs after the cached read so cached values show first; the response arrives later and
 		// overwrites statisticsMap.
 		loadRemoteDataGetHomePageConfig();
		// Replaces ViewPager's private mScroller field so scroll duration can be controlled. If
		// reflection fails, the stack trace is printed and scroller stays null.
		try {
			//设置轮播动画的滚动器
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			scroller = new FixedSpeedScroller(slide_viewPager.getContext(), new AccelerateInterpolator());
			mField.set(slide_viewPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置Adapter
		adapter = new HomeSlideIconPagerAdapter(mContext, showIndexImageList,statisticsMap);
		// The adapter gets the list and the statistics map by reference.
		slide_viewPager.setAdapter(adapter);
		//小圆点
		indicator.setViewPager(slide_viewPager);
		// The dot indicator is hidden when there are zero or one banners.
		if(showIndexImageList.size()<=1){
			indicator.setVisibility(View.GONE);
		}else{
			indicator.setVisibility(View.VISIBLE);
		}
		//定时器，第一次3秒之后执行，之后每隔3秒执行
		timer = new Timer();
		// Runs on the Timer's own thread, first after 3000 ms and then every 3000 ms. It skips
		// while the drawer is open or when the adapter reports one icon or fewer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				//侧滑开启时不滑动
				if(!((MainActivity)mContext).isDrawerOpened){
					//如果有多张图片再发送消息
					if(adapter.getIconCount()>1){
						// The page index wraps around. With getCount() 3, index 2 becomes -1 and
						// then 0, and index 0 becomes 1.
						int index=slide_viewPager.getCurrentItem();
						if(index<adapter .getCount()-1){
							index++;
						}else{
							index=-1;
							index++;
						}
						// The index is handed to the main-thread Handler instead of being applied
						// here, because this runs off the main thread.
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = index;
						handler.sendMessage(msg);
					}
				}
			}
		}, 3000,3000);
		//初始化WebView
		story_webView.setShowProgressBar(false);
		// Connects the page's share, login, pay, new-window and event callbacks to
		// OnWebViewListenerImpl.
		story_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
		story_webView.loadUrlWithoutCookie("http://h5.carshop.example/Adviser/AdviserStories.aspx");
		//加载本地谈车顾问数据
		loadLocalDataGetAdvisers();
		// Same order as the statistics: cached advisers first, then the network request.
		loadRemoteDataGetAdvisers();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 5000 comes from popNewWin and request code 1 from onLogin; other codes and
		// non-OK results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5000) {
				// 新窗口关闭后刷新一下页面
				story_webView.refresh();
			} else if (requestCode == 1) {
				// 登录，回调
				if (PreferenceTool.get("isLogin", false)) {
					// The saved redirect is loaded only when the stored login flag is true after
					// the login screen returns.
					story_webView.loadUrl(redirectURL);
				}
			}
		}
	}
	
	/**
	 * Receives callbacks from the stories web view. Share, login, new window, pay and event open
	 * activities or record data; the other callbacks do nothing.
	 */
	class OnWebViewListenerImpl implements OnWebViewListener {
		@Override
		public void onShare(EPWebView webView, String title, String content,
				String iconURL, String linkURL) {
			//分享
			Intent intent = new Intent(mContext,ShareActivity.class);
			// These extra keys are the names ShareActivity reads.
			intent.putExtra("Content", content);
			intent.putExtra("IconURL", iconURL);
			intent.putExtra("LinkURL", linkURL);
			intent.putExtra("Title", title);
			startActivity(intent);
		}
		@Override
		public void onLogin(EPWebView webView ,String redirectURL) {
			//跳转登录
			Intent intent=new Intent(mContext,LoginActivity.class);
			intent.putExtra("onlyLogin", true);
			intent.putExtra("fromPage", 5);
			// Saved on the outer fragment because the login result arrives later in
			// onActivityResult.
			HomeFragment.this.redirectURL= redirectURL;
			startActivityForResult(intent, 1);
		}
		@Override
		public void onTitleBarControl(EPWebView webView, String title,
				String btnTitle, String btnUrl, int btnType, int showShare) {
		
		}  
		@Override
		public boolean onPageStarted(EPWebView webView, String url) {
			// Returns false for every URL.
			return false;
		}
		@Override
		public void onPageFinished(EPWebView webView, String url) {
			
		}
		@Override
		public void popNewWin(String url, String title,boolean isRef) {
			//弹出新页面
			Intent intent = new Intent(mContext, WebViewActivity.class);
			// The title defaults to an empty string and is replaced only when the page supplies a
			// non-empty title.
			intent.putExtra("titleText", "");
			intent.putExtra("url", url);
			intent.putExtra("ISREF", isRef);
			if(!TextUtils.isEmpty(title)){
				intent.putExtra("titleText", title);
			}
			// Request code 5000 makes onActivityResult refresh the stories page when the new
			// window returns OK.
			startActivityForResult(intent,5000);
		}
		@Override
		public void onClose(EPWebView webView) {
			
		}
		@Override
		public void onValueResult(String retValue, String tag) {
			
		}
		@Override
		public void onCityChange(String cityId, String CityName) {
			
		}
		@Override
		public void onPay(JSONObject payJson,EPWebView webView) {
			//支付
			PayUtils payUtils = new PayUtils(getActivity(), webView);
			// Payment gets both the host activity and the web view that asked for it.
			payUtils.doPay(payJson);
		}

		@Override
		public void onEvent(EPWebView webView, String eventId) {
			// Forwards the page's event id, tagged with this class's simple name as the page
			// label.
			StatisticalCollection.onEvent(getMaiCheActivity(), eventId, null, CalnenixDC.WTEventType.Event, HomeFragment.class.getSimpleName());
		}
	}
	
	/**
	 * Reads the "IndexImages" config as a JSON array of objects with ImageUrl, LinkUrl and
	 * ShowText, and turns each into a map with the same keys the local banners use. If a parse
	 * error happens midway, the entries read before it are kept: for three items whose third is
	 * not an object, two maps are returned.
	 */
	private List<Map<String, Object>> getConfigIndexImagesMap(){
		List<Map<String, Object>> configList=new ArrayList<Map<String, Object>>();
		String  indexImages=ConfigUtil.getConfig(MaiCheApplication.mApp, "IndexImages", ConsultantImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
		Logger.i("HomeFragment.getConfigIndexImagesMap", "@@ indexImages="+indexImages);
		//如果config有值则把值添加到集合中
		if(!TextUtils.isEmpty(indexImages)){
			try {
				JSONArray indexImagesArray=new JSONArray(indexImages);
				String imageUrl,linkUrl,showText;
				JSONObject jsonObject;
				for(int i=0;i<indexImagesArray.length();i++){
					jsonObject=indexImagesArray.getJSONObject(i);
					imageUrl=jsonObject.optString("ImageUrl", "");
					linkUrl=jsonObject.optString("LinkUrl", "");
					// A missing ShowText becomes "0", while missing URLs become empty strings.
					showText=jsonObject.optString("ShowText", "0");
					Map<String, Object>obj=new HashMap<String, Object>();
					obj.put("imageUrl", Uri.parse(imageUrl));
					obj.put("linkUrl", linkUrl);
					obj.put("showText", showText);
					// Config banners get an empty linkTitle, unlike the local ones.
					obj.put("linkTitle", "");
					configList.add(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		Logger.i("HomeFragment.getConfigIndexImagesMap", "@@ configList="+configList);
		// When nothing was parsed, it returns the localIndexImageList instance itself, not a copy.
		return configList.size()>0?configList:localIndexImageList;
	}
	
	
	/**
	 * Re-reads the banner config and re-requests statistics and advisers; the stories page and the
	 * timer are left as they are.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		//从配置中获取
		List<Map<String, Object>> newList=getConfigIndexImagesMap();
		int oldSize=showIndexImageList.size();
		showIndexImageList=newList;
		//判断两个集合的长度，如果一致adapter可以直接刷新，否则就要new一个adapter
		if(oldSize!=newList.size()){
			adapter = new HomeSlideIconPagerAdapter(mContext, showIndexImageList,statisticsMap);
			slide_viewPager.setAdapter(adapter);
			indicator.notifyDataSetChanged();
		}else{
			//数据一致直接刷新adapter数据
			adapter.setDataList(showIndexImageList);
			adapter.notifyDataSetChanged();
		}
		
		if(showIndexImageList.size()<=1){
			indicator.setVisibility(View.GONE);
		}else {
			indicator.setVisibility(View.VISIBLE);
		}
		//首页顾问统计信息
		loadRemoteDataGetHomePageConfig();
		//顾问
		loadRemoteDataGetAdvisers();
	}

	/**
	 * Keeps the inflater for the adviser rows built later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		return inflater.inflate(R.layout.fragment_home, container, false);
	}
 
	

	/**
	 * A Scroller that ignores the duration the ViewPager asks for. Each scroll uses mDuration and
	 * then resets it to 200 ms, so a value from setmDuration lasts for exactly one scroll.
	 */
	public class FixedSpeedScroller extends Scroller {
		private final int defaultDuration = 200;
		private int mDuration=defaultDuration;

		public FixedSpeedScroller(Context context) {
			super(context);
		}
 
		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		/**
		 * The duration passed in is discarded in favour of mDuration.
		 */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// 忽略传入的duration，使用mDuration
			super.startScroll(startX, startY, dx, dy, mDuration);
			//mDuration只生效一次，所以需要设置回去
			mDuration=defaultDuration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// The four-argument form follows the same one-shot rule.
			super.startScroll(startX, startY, dx, dy, mDuration);
			mDuration=defaultDuration;
		}
		
		/**
		 * 设置滚动时间
		 * @param time
		 */
		public void setmDuration(int time) {
			// Applies only to the next startScroll call.
			mDuration = time;
		}

		/**
		 * 获取滚动时间
		 * @return
		 */
		public int getmDuration() {
			return mDuration;
		}

	}

	/**
	 * Tool.isFastDoubleClick filters out rapid repeat taps. The advisers list is opened through
	 * the fragment, and the booking screen through mContext.
	 */
	@Override
	public void onClick(View view) {
		if (!Tool.isFastDoubleClick()){
			if(view==moreAdvisers_layout){
				//谈车顾问列表
				Intent intent = new Intent(mContext, AllAdvisersActivity.class);
				startActivity(intent);
				// A click event is logged after the adviser list opens.
				StatisticalCollection.onEvent(MaiCheApplication.mApp, "home_click_advisermore", null, CalnenixDC.WTEventType.Click, HomeFragment.class.getSimpleName());
			}else if(view==orderConsultant_textView){
				//预约谈车顾问
				Intent intent = new Intent(mContext, DemandActivity.class);
				mContext.startActivity(intent);
				StatisticalCollection.onEvent(MaiCheApplication.mApp, "home_click_booking", null, CalnenixDC.WTEventType.Click, HomeFragment.class.getSimpleName());
			}
		}
		
    }


	/**
	 * Cancelling the timer stops new page messages, and unregistering stops city-change events.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销
		EventBus.getDefault().unregister(this);
		if (timer != null) {
			timer.cancel();
		}
	}
	
	
	/**
	 * 解析GetHomePageConfig历史数据
	 * */
	private void resolveDataByGetHomePageConfig(String data) {
		// If the data is not valid JSON, sObject stays null and statisticsMap keeps its old
		// values.
		JSONObject sObject = null;
		try {
			sObject = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (sObject != null) {
			String BuyingUserCount=sObject.optString("BuyingUserCount","0");
			String AvgSaveMoney= sObject.optString("AvgSaveMoney", "0");
			// The map is cleared before the puts so that only buyerNum and avgSave remain. Only
			// the buyer count is formatted; the saving is stored as received.
			statisticsMap.clear();
			statisticsMap.put("buyerNum", intFormat(BuyingUserCount));
			statisticsMap.put("avgSave", AvgSaveMoney);
		}
	}
	
	/**
	 * 四舍五入整数，三位用逗号隔开.
	 * 
	 * @param num
	 * @return
	 */
	public String intFormat(String num) {
		try {
			if (TextUtils.isEmpty(num) || "0".equals(num.trim())) {
				num = "0";
			} else {
				BigDecimal bd = new BigDecimal(num);
				DecimalFormat df = new DecimalFormat(",###,###");
				num = df.format(bd);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("intFormat", e.toString() + " -> " + num);
		}
		return num;
	}

	private void loadLocalDataGetHomePageConfig() {
		// The cache key is the endpoint plus the current city id. The success callback writes with
		// the same pair, so a cached value is only found for the same city.
		String[] args = { "http://api.carshop.example/Adviser/GetHomePageConfig",PreferenceTool.get("CITY_ID")};
		try {
			String result = CacheUtil.getCache(MaiCheApplication.mApp, args,String.class);
			if (result != null) {
				resolveDataByGetHomePageConfig(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载首页顾问服务数据
	 * */
	private void loadRemoteDataGetHomePageConfig() {
		// The response goes to loadRemoteDataGetHomePageConfigCallBack. The request is keyed by
		// the stored city id and the client version code.
		RESTHttp<JSONObject> mRESTHttp = new RESTHttp<JSONObject>(getMaiCheActivity(),
				loadRemoteDataGetHomePageConfigCallBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CityId", PreferenceTool.get("CITY_ID"));
		params.put("clientVer", Tool.getVersionCode());
		mRESTHttp.doSend("http://api.carshop.example/Adviser/GetHomePageConfig", params,RESTHttp.HttpMethod.GET, false);
	}

	/**
	 * 加载首页顾问服务数据的CallBack
	 * */ 
	private RESTCallBack<JSONObject> loadRemoteDataGetHomePageConfigCallBack = new RESTCallBack<JSONObject>() {
		@Override
		public void onSuccess(JSONObject responseInfo) {
			// It updates statisticsMap, refreshes or rebuilds the banner adapter so the new
			// figures show, and then caches the raw JSON under the city key.
			if(responseInfo!=null){
				resolveDataByGetHomePageConfig(responseInfo.toString());
				if(adapter!=null){
					// With more than one icon the existing adapter is notified; otherwise a fresh
					// adapter is set on the same list and map.
					if(adapter.getIconCount()>1){
						adapter.notifyDataSetChanged();
					}else {
						adapter = new HomeSlideIconPagerAdapter(mContext, showIndexImageList,statisticsMap);
						slide_viewPager.setAdapter(adapter);
					}
				}
				String[] args = { "http://api.carshop.example/Adviser/GetHomePageConfig",PreferenceTool.get("CITY_ID")};
				CacheUtil.newCache(MaiCheApplication.mApp, args, responseInfo.toString());
			}
		}

		@Override
		public void onFailure(Exception error, String msg) {
			// Transport failures and server-reported errors are both logged and shown as a toast
			// with the message.
			Logger.e("loadRemoteDataGetHomePageConfigCallBack",msg);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onResultError(int status, String msg) {
			Logger.e("loadRemoteDataGetHomePageConfigCallBack",msg);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}
	};

	/**
	 * Shows the adviser section only when the list is non-empty and replaces any earlier rows. It
	 * builds rows for at most the first three advisers and draws a divider under every row except
	 * the last. For example, 5 advisers give rows 0–2 with dividers on 0 and 1, and 2 advisers
	 * give a divider on row 0 only.
	 */
	private void resloveAdvisersData() {
		//是否有顾问数据，否就隐藏
		if(advisersList==null||advisersList.isEmpty()){
			advisers_layout.setVisibility(View.GONE);
		}else{
			advisers_layout.setVisibility(View.VISIBLE);
		}
		advisersContent_layout.removeAllViews();
		String cityName=PreferenceTool.get("CITY_NAME");
		for (int i = 0; i < Math.min(3, advisersList.size()); i++) {
			final AdvisersBean bean=advisersList.get(i);
			View itemView=inflater.inflate(R.layout.item_adviser, null);
			SimpleDraweeView photo_view=(SimpleDraweeView) itemView.findViewById(R.id.photo_view);
			TextView name_textVeiw=(TextView) itemView.findViewById(R.id.name_textVeiw);
			RatingBar ratingBar=(RatingBar) itemView.findViewById(R.id.ratingBar);
			TextView city_textView=(TextView) itemView.findViewById(R.id.city_textView);
			TextView brand_textView=(TextView) itemView.findViewById(R.id.brand_textView);
			TextView customerNum_textView=(TextView) itemView.findViewById(R.id.customerNum_textView);
			TextView avgSave_textView=(TextView) itemView.findViewById(R.id.avgSave_textView);
			View bottom_line=itemView.findViewById(R.id.bottom_line); 
			GenericDraweeHierarchy hierarchy = photo_view.getHierarchy();
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
			BitmapHelp.display(photo_view, bean.getPhoto());
			name_textVeiw.setText(bean.getAdviserName());
			// The score must be a numeric string, because Float.parseFloat throws otherwise.
			ratingBar.setRating(Float.parseFloat(bean.getScore()));
			ViewUtil.resizeRatingBar(ratingBar);
			city_textView.setText(cityName);
			brand_textView.setText(bean.getMasterBrandsText());
			// The count is wrapped in a font tag so Html.fromHtml shows it in the highlight
			// colour.
			String customerNumText="帮<font color='#ff8400'>"+bean.getCustomerTotalCount()+"</font>人买车";
			customerNum_textView.setText(Html.fromHtml(customerNumText));
			String avgSaveText="平均节省<font color='#ff8400'>"+bean.getAvgSaveMoney()+"</font>万";
			avgSave_textView.setText(Html.fromHtml(avgSaveText));
			if(i<Math.min(3, advisersList.size())-1){
				bottom_line.setVisibility(View.VISIBLE);	
			}else{
				bottom_line.setVisibility(View.GONE);
			}
			// Tapping a row opens the adviser's URL in WebViewActivity, titled with the adviser
			// name.
			itemView.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					//谈车顾问详情页
					Intent intent=new Intent(mContext,WebViewActivity.class);
					intent.putExtra("titleText", bean.getAdviserName());
					intent.putExtra("url", bean.getUrl());
					mContext.startActivity(intent);
					StatisticalCollection.onEvent(MaiCheApplication.mApp, "home_click_adviserlist", null, CalnenixDC.WTEventType.Click, HomeFragment.class.getSimpleName());
				}
			});
			advisersContent_layout.addView(itemView);
		}
	}
	
	/**
	 * Replaces the in-memory list with the advisers stored for the current city id and redraws the
	 * rows.
	 */
	private void loadLocalDataGetAdvisers(){
		String cityId = PreferenceTool.get("CITY_ID");
		List<AdvisersBean> list = AdvisersImpl.getInstance(MaiCheApplication.getInstance()).getAdvisersListByCityID(cityId);
		advisersList.clear();
		advisersList.addAll(list);
		resloveAdvisersData();
	}
	
	/**
	 * The response goes to loadRemoteDataGetAdvisersCallBack, keyed by the stored city id and the
	 * version code.
	 */
	private void loadRemoteDataGetAdvisers(){
		RESTHttp<JSONObject> mRESTHttp = new RESTHttp<JSONObject>(getMaiCheActivity(),
				loadRemoteDataGetAdvisersCallBack, JSONObject.class);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("CityId", PreferenceTool.get("CITY_ID"));
		params.put("ClientVer", Tool.getVersionCode());
		mRESTHttp.doSend("http://api.carshop.example/Adviser/GetAdvisers", params,RESTHttp.HttpMethod.GET, false);
	}
	
	private RESTCallBack<JSONObject> loadRemoteDataGetAdvisersCallBack=new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject responseInfo) {
			if(responseInfo!=null){
				try {
					String cityId = PreferenceTool.get("CITY_ID");
					// getJSONArray throws when "Advisers" is missing, before anything is deleted,
					// so the stored rows and the list stay as they were.
					JSONArray jsonArray =responseInfo.getJSONArray("Advisers");
					// The city's stored advisers are deleted first. An empty array therefore
					// leaves no stored advisers and hides the section.
					AdvisersImpl.getInstance(MaiCheApplication.getInstance()).deleteAllAdvisersByCityID(cityId);
					advisersList.clear();
					if(jsonArray!=null&&jsonArray.length()>0){
						Gson gson=new Gson();
						AdvisersBean[] advisers = gson.fromJson(jsonArray.toString(), AdvisersBean[].class);
						List<AdvisersBean> beans=Arrays.asList(advisers);
						for (AdvisersBean bean : beans) {
							// Each bean is stamped with the city id before saving, so
							// getAdvisersListByCityID can find it later.
							bean.setCityID(cityId);
						}
						advisersList.addAll(beans);
						
						AdvisersImpl.getInstance(MaiCheApplication.getInstance()).saveAdvisersByCityID(beans, cityId);
					}
					resloveAdvisersData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteDataGetAdvisersCallBack",msg);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}

		@Override
		public void onResultError(int status, String msg) {
			Logger.e("loadRemoteDataGetAdvisersCallBack",msg);
			PopupUtil.showToast(getMaiCheActivity(), msg);
		}
	};

	/**
	 * 接收修改城市eventbus
	 * */
	@Subscriber(tag ="cityChange_Event")
	public void onCityChangeByEvent(String cityID){
		// Only the two network requests run again; the banners and the cached data are not
		// reloaded here.
		loadRemoteDataGetHomePageConfig();
		loadRemoteDataGetAdvisers();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts fragment timing for analytics, paired with the end call in onPause.
		StatisticalCollection.onFragmentStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(getClass().getName());
	}
}
