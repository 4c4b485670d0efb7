/*
 * Sets up process-wide services when the app starts and keeps a static reference to itself for
 * code that has no Context. onCreate runs the setup in a fixed order: image loading, preferences,
 * popups, remote configuration, HTTP and WebView settings, URI scheme routes and screen size, then
 * a config fetch, the push service and status bar defaults. Two anonymous config objects tell the
 * HTTP and WebView layers which preference keys hold the login state and tokens. The HTTP config
 * also writes that state on login success and clears it on failure. The class also offers cached
 * version strings, an icon font and a server clock with a local fallback.
 */
package com.talnezo.consultant.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ServerTimeUtil;
import com.mivanix.eputils.activity.BaseActivity;
import com.mivanix.eputils.activity.SchemeConfig;
import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.http.RESTHttpConfig;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.EPWebViewConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.UsersBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.ConfigDataUtil;
import com.talnezo.consultant.utils.ConnectivityReceiver;
import com.belridex.SafeCode;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class MaiCheApplication extends Application {
	private static final int APPSOURCE = 4;
	private static final int PLATFORM = 2;
	/**
	 * Set at the start of onCreate; getInstance returns null before that.
	 */
	public static MaiCheApplication mApp;
	private String versionCode;
	private String versoinName;
	public DisplayMetrics displayParams;
	/**
	 * When invoked, prints the stack trace into an in-memory stream and turns it into a string
	 * with the default charset. It logs that string and reports it to the exception tracker, then
	 * logs the thread name and message. If rendering throws, info stays null.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			ByteArrayOutputStream baos = null;
			PrintStream printStream = null;
			String info = null;
			try {
				baos = new ByteArrayOutputStream();
				printStream = new PrintStream(baos);
				ex.printStackTrace(printStream);
				byte[] data = baos.toByteArray();
				info = new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			} finally { // 关闭流
				try {
					if (printStream != null) {
						printStream.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Logger.e("uncaughtExceptionHandler", info);
			CalnenixDC.dcException(info);
			Logger.e("uncaughtExceptionHandler", "This is:"+thread.getName()+",Message:" + ex.getMessage());
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			throw new CloneNotSupportedException(
					"Clone the UncaughtExceptionHandler, You can not, hmm");
		}
	};

	public int screenHeight;
	public int screenWidth;

	public static MaiCheApplication getInstance() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that any later setup step calling getInstance gets this object.
		mApp = this;
		Fresco.initialize(this);
		PreferenceTool.initialize(this);
		PopupUtil.initApplication(this);
		// Listeners are registered here and in initWebView before the updateConfig call at the end
		// of onCreate, so they are in place when that update reports its values.
		ConfigUtil.setloadConfigURL("http://api.dealer-app.example/Adviser/GetBaseConfig");
		ConfigDataUtil util= new ConfigDataUtil(this);
		ConfigUtil.addOnConfigUpdateListener(util,util);

		initHttp();
		initWebView();
		initScheme();
		initDisplayParams();
		ConfigUtil.updateConfig(this, ConsultantImpl.getInstance(this).getConfigDao());

		

    	// Debug logging is switched off before the push service starts.
    	JPushInterface.setDebugMode(false); 	// 关闭 JPush 日志
        JPushInterface.init(this);     		// 初始化 JPush

        // Static defaults on BaseActivity for status bar color and tinting.
        BaseActivity.GlobalStatusBarColor = getResources().getColor(R.color.blue_073287);
        BaseActivity.GlobalUseSystemBarTint = true;
	}

	/**
	 * Pixel sizes are captured once at start and are not refreshed later, for example on rotation.
	 */
	private void initDisplayParams() {
		displayParams = new DisplayMetrics();
		displayParams = getResources().getDisplayMetrics();
		screenHeight = displayParams.heightPixels;
		screenWidth = displayParams.widthPixels;
	}

	private Object updateLock = new Object();
	private Context mContext = null;

	/**
	 * Stores the activity and wakes every thread waiting on updateLock; notifyAll must be called
	 * while holding that lock, or Java throws IllegalMonitorStateException.
	 */
	public void setUpdateActivity(Activity context) {
		mContext = context;
		synchronized (updateLock) {
			updateLock.notifyAll();
		}
	}

	/** 得到包versionCode */
	public String getVersionCode() {
		// Reads the value once and caches it; for example, versionCode 42 becomes "42". If the
		// lookup throws, the error is logged, null is returned and the next call tries again.
		try {
			if (versionCode == null)
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode
						+ "";
		} catch (Exception e) {
			Logger.e("MaiCheApplication.getVersionCode",
					e.toString());
		}
		return versionCode;
	}

	/** 得到包VersoinName */
	public String getVersionName() {
		try {
			// Unlike getVersionCode, an empty cached name also counts as unset, so it is read
			// again.
			if (TextUtils.isEmpty(versoinName))
				versoinName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.e("MaiCheApplication.getVersionName",
					e.toString());
		}
		return versoinName;
	}

	private Typeface myFont;

	public Typeface getFont() {
		// Loaded from assets on first use and reused afterwards.
		if (myFont == null)
			myFont = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
		return myFont;
	}

	public long getServerTime() {
		long serverTime;
		// Any exception from ServerTimeUtil falls back to the device clock in milliseconds.
		try {
			serverTime = ServerTimeUtil.getServerTime();
		} catch (Exception e) {
			serverTime = System.currentTimeMillis();
		}
		return serverTime;
	}

	// 获取服务器时间并更新
	@Deprecated
	public void reLoadServerTime() {
		reLoadServerTime(false);
	}

	@Deprecated
	public void reLoadServerTime(boolean immediately) {
		Boolean isLogin = PreferenceTool.get("isLogin", false);
		String mobile = PreferenceTool.get("UserPhone");
		// A phone number is always sent: the stored one when logged in, otherwise a fixed number.
		if (!isLogin || TextUtils.isEmpty(mobile))
			mobile = "13800138000";
		ServerTimeUtil
				.reLoadServerTime(mApp, immediately, mobile, "http://api.dealer-app.example/Adviser/GetServerTime");
	}

	public boolean isTop;

	private ConnectivityReceiver connectivityReceiver;

	/**
	 * Uses the same token preference key names as httpConfig, so the WebView reads the token pair
	 * that onLoginSucess stores. App source here is 5, while httpConfig returns APPSOURCE, which
	 * is 4.
	 */
	private EPWebViewConfig webViewConfig=new EPWebViewConfig() {
		@Override
		public String getKeyInPreference_UserTokenValue() {
			   return "TokenValue";
		}
		@Override
		public String getKeyInPreference_UserTokenKey() {
			return "TokenKey";
		}
		@Override
		public String getKeyInPreference_CityId() {
			return "CITY_ID";
		}
		@Override
		public ConfigDao getConfigDao(Context context) {
			return ConsultantImpl.getInstance(context).getConfigDao();
		}

		@Override
		public int getAppSource() {
			return 5;
		}
	};

	/**
	 * The preference key names returned here must match the keys that onLoginSucess and
	 * onLoginError write, such as "TokenKey" and "isLogin".
	 */
	private RESTHttpConfig httpConfig=new RESTHttpConfig() {
		@Override
		public String getkeyInPreference_userLoginPhone() {
			return "UserPhone";
		}
		@Override
		public String getLoginURL() {
			return "https://api.dealer-app.example/Adviser/Users/LoginPost";
		}
		@Override
		public String getKeyInPreference_userTokenValue() {
			return "TokenValue";
		}
		@Override
		public int getPlatform(Context context) {
			return PLATFORM;
		}
		@Override
		public String getKeyInPreference_userTokenKey() {
			return "TokenKey";
		}
		@Override
		public String getKeyInPreference_userLoginPwd() {
			return "UserPwd";
		}
		@Override
		public String getKeyInPreference_userIsLogin() {
			return "isLogin";
		}
		@Override
		public int getAppSource(Context context) {
			return APPSOURCE;
		}

		@Override
		public void onLoginSucess(Context context, String json) {
			// Parses the login reply into UsersBean and stores the flag, id, name and token pair
			// in one commit. It then posts an event tagged "login_Event" for subscribers.
			Gson gson = new Gson();
			UsersBean usersBean = gson.fromJson(json, UsersBean.class);
			PreferenceTool.put("isLogin", true);
			PreferenceTool.put("UserId", usersBean.getUserId());
			PreferenceTool.put("UserName", usersBean.getUserName());
			PreferenceTool.put("TokenKey", usersBean.getUserAccessToken());
			PreferenceTool.put("TokenValue", usersBean.getUserAccessSecret());
			PreferenceTool.commit();
			EventBus.getDefault().post("", "login_Event");
		}
		@Override
		public void onLoginError(Context context) {
			// Clears every value that onLoginSucess writes, posts "logou_Event" and opens
			// LoginActivity with onlyLogin set.
			PreferenceTool.put("isLogin", false);
			PreferenceTool.put("UserId", "");
			PreferenceTool.put("UserName", "");
			PreferenceTool.put("TokenKey", "");
			PreferenceTool.put("TokenValue", "");
			PreferenceTool.commit();
			EventBus.getDefault().post("", "logou_Event");
			Intent i = new Intent(context, LoginActivity.class);
			i.putExtra("onlyLogin", true);
			context.startActivity(i);
		}

		@Override
		public String encodeKey(Context context, String resource) {
			return SafeCode.EncodeKey(context,resource);
		}

		@Override
		public String decode(Context context, String resource) {
			return SafeCode.Decode(context, resource);
		}

		@Override
		public String encode(Context context, String resource) {
			return SafeCode.Encode(context, resource);
		}
	};

	private void initHttp(){
		RESTHttp.setConfig(httpConfig);
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		EPWebView.initConfig(webViewConfig);
		// A WhiteList value such as "x;y" becomes two entries. An empty WhiteList returns at once,
		// so a uri_mapping_android change in the same update does not rebuild the schemes.
		ConfigUtil.addOnConfigUpdateListener(this,new ConfigUtil.OnConfigUpdateListener() {
			@Override
			public boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap) {
				if(configBeanMap.containsKey("WhiteList")){
					ConfigBean cb = configBeanMap.get("WhiteList");
					String whiteListString=cb.getpValue();
					if(TextUtils.isEmpty(whiteListString)){
						return true;
					}
					EPWebView.initWhiteList(whiteListString.split(";"));
				}

				if(configBeanMap.containsKey("uri_mapping_android")){
					initScheme();
				}

				return true;
			}
		});
		// Applies the stored whitelist at start, so it is set before any config update arrives.
		String whiteListString = ConfigUtil.getConfig(this,"WhiteList","",true,ConsultantImpl.getInstance(this).getConfigDao());
		if(!TextUtils.isEmpty(whiteListString)){
			EPWebView.initWhiteList(whiteListString.split(";"));
		}
	}

	private void initScheme(){
		// Maps each custom-scheme URI to the activity class it opens and also passes MainActivity
		// on its own. The map is rebuilt from scratch at start and whenever the config carries
		// uri_mapping_android.
		Map<String,String> map=new HashMap<String,String>();
		map.put("yiche.adviser://createorderbyh5", "com.talnezo.consultant.activity.DemandActivity");
		map.put("yiche.adviser://showwebpage", "com.talnezo.consultant.activity.WebViewActivity");
		map.put("yiche.adviser://showmain", "com.talnezo.consultant.activity.MainActivity");
		map.put("yiche.adviser://showalert", "com.talnezo.consultant.activity.AlertActivity");
		map.put("yiche.adviser://evaluatecounselor", "com.talnezo.consultant.activity.EvaluateConsultantActivity");

		SchemeConfig.initSchemeConfig(map,"com.talnezo.consultant.activity.MainActivity");
	}


}
