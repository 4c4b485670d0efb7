/*
 * Wraps a platform WebView inside a FrameLayout, together with a progress bar and a reload panel
 * from an inflated layout, and sends every page load through a domain whitelist, a version query
 * parameter, a cache or network choice and app cookie injection. The inner WebViewClient catches
 * special and custom-scheme addresses such as login, pay, share, close, upload, tel, city change
 * and pop-up windows, and turns them into listener calls or local activity launches. Page script
 * reaches native code through a prompt bridge: injected window.jsInterface methods call prompt
 * with an "epjs:" JSON message, and onJsPrompt sends it on to the JavascriptInterface class. All
 * script runs through mHandler, which passes "javascript:" strings to loadUrlWithoutCookie. Load
 * methods and client callbacks share lastUrl, cookie, isError and isLoading, and initConfig must
 * run before cookies are written, because resetCookies reads config without a null check.
 */
package com.mivanix.eputils.views.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.R;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.SchemeConfig;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView
 */
@SuppressLint("NewApi")
public class EPWebView extends FrameLayout { 
	/**
	 * 默认缩放比例
	 */
	private Object zoomObj;
	/**
	 * Reflective handle found by setDefaultScale and reused on later calls; zoomObj is the object
	 * it is written on.
	 */
	private Field defaultScale;
	/**
	 * Set only when the first reflective route succeeds, so the fallback routes leave it false and
	 * the whole lookup runs again on the next call.
	 */
	private boolean isInit;
	/**
	 * Value written into the reflected default-scale field.
	 */
	private float zoomValue = 0.5f;

	
	/**
	 * False until the first loadData; after that, every loadData rebuilds the WebView before
	 * loading.
	 */
	private boolean isLoadedData=false;
	/**
	 * webview对象
	 */
	private WebView mWebView;
	 
	private boolean  flinged;	
	public String lastUrl;
	/**
	 * Extra headers from the last online loadUrl (possibly null), replayed by refershByJs.
	 */
	private Map<String,String> lastReferer;
	
	/**
	 * Set true in the normal branch of onPageStarted and false by init and onPageFinished.
	 */
	private boolean isLoading;
	
	/**
	 * Script expression evaluated in the page by getCurrentPageRedirectJson; its result comes back
	 * through onValueResult.
	 */
	private String redirectFunc = "GetRedirectJson()";
	
	private final String TITLE_PARAMNAME = "title"; //链接的标题
	private final String CLOSEDISREFPARENT_PARAMNAME = "refresh";  //关闭时是否刷新父窗口
	private final String REF_JSFUNCTIONAME = "Loaded"; //刷新时调用的前端函数
	 
	/**
	 * 记录webview是否有错重新load
	 */
	private boolean isError;


	
	/**
	 * 屏幕宽度，单位:像素
	 */
	private int screenWidth;
	/**
	 * 屏幕高度，单位:像素
	 */
	private int screenHeight;
	/**
	 * 客户端程序版本号
	 */
	private String ClientVer;
	/**
	 * Values sent as cookies by resetCookies; UserTokenKey, TimeSpans and CheckCode are recomputed
	 * on every call there, and MachineCode is set once in init.
	 */
	private String UserTokenKey;
	private String MachineCode;
	private String TimeSpans;
	private String CheckCode;
	private int sdkVersion; //当前安卓版本的SDK号


	/**
	 * Stored by setOnWebViewListener together with the listener.
	 */
	private boolean showfling;
	/**
	 * 进度条
	 */
	private ProgressBar mProgressBar;

	/**
	 * cookie设置
	 */
	private String cookie;
	/**
	 * 上下文软引用
	 */
	private SoftReference<Context> context;
	/**
	 * Native receiver of the prompt bridge. It is not registered with
	 * WebView.addJavascriptInterface; onJsPrompt calls its methods directly.
	 */
	private JavascriptInterface jsInterface;
	private String jsInterfaceName="jsInterface";
	/**
	 * 选择文件接口返回的Uri对象
	 */
	private ValueCallback<Uri> uploadMessage;
	/** 上传文件ID */
	private String uploadFileId;
	/**
	 * WebView配置类
	 */
	private static EPWebViewConfig config;

	/** 拍照或本地图片 */
	public static final int RequestCode_UploadFile = 0x78;
	/**
	 * Prefixes recognised by the client callbacks. LOGIN_URL and STARTBUY_URL are compared
	 * ignoring case, PAY_URL, SHARE_URL and CLOSE_URL with a case-sensitive startsWith, and
	 * UPLOADFILE_URL with contains, so it matches under any scheme.
	 */
	private static final String LOGIN_URL = "http://api.maiche.biz/longin";
	private static final String STARTBUY_URL = "http://api.maiche.biz/startbuy";
	private static final String PAY_URL = "ep://huimaichepay";
	private static final String SHARE_URL = "ep://api.maiche.biz/share";
	private static final String CLOSE_URL = "ep://api.maiche.biz/close";
	private static final String UPLOADFILE_URL = "api.maiche.biz/startuploadfile";// 上传文件
	
	
	/**
	 * May be null; each use in this class checks it first.
	 */
	private OnWebViewListener webviewListener;
	/**
	 * Inflated root layout; the WebView is inserted into it as the first child, in front of the
	 * progress bar and the reload panel.
	 */
	private View view;

	/**
	 * Shown when a load fails, or when the device is offline and caching is off; its tag holds the
	 * address to retry.
	 */
	private View reloadView;
	/** 是否启用缓存 */
	private boolean isEnableCache = true;
	/**
	 * 获取进度条是否展示
	 * 
	 * @return
	 */
	public boolean isShowProgressBar() {
		return isShowProgressBar;
	}
	/** 是否展示进度条 */
	private boolean isShowProgressBar = true;
	/**
	 * 是否显示进度条
	 * 
	 * @param isShowProgressBar
	 */
	public void setShowProgressBar(boolean isShowProgressBar) {
		this.isShowProgressBar = isShowProgressBar;
	}


	   /**
	    * 白名单
	    */
	   public static Set<String> WhiteList;
	
	/**
	 * 初始化WebView配置,如需启用,请在程序启动时执行
	 * 
	 * @param webConfig 配置接口
	 */
	public static void initConfig(EPWebViewConfig webConfig) {
		 
		// Static, so every instance shares one config; load methods and resetCookies read it.
		config = webConfig; 
		 

	}
	
	/**
	 * 刷新webview设置
	 */
	public void reloadWebView() {
		// Removes the inflated layout and destroys the old WebView, then init builds a fresh one
		// with new clients. The listener, cookie and lastUrl fields survive, but no page is
		// reloaded.
		removeAllViews();
		if (mWebView != null)
			mWebView.destroy();
		init();
	}

	public EPWebView(Context context) {
		super(context);
		// Held softly, so context.get() can return null once the context is collected; only some
		// call sites check for that.
		this.context = new SoftReference<Context>(context);
		init();
	}

	public EPWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = new SoftReference<Context>(context);
		init();
	}

	
	@SuppressLint("JavascriptInterface")
	protected void init() {
		// Inflated without a parent and attached through addViewByWebView, so a subclass can
		// change how the layout is placed.
		view = LayoutInflater.from(context.get()).inflate(R.layout.view_epwebview, null);
		addViewByWebView(view);
		 
		/**
		 * 创建WebView
		 */
		mWebView = new WebView(context.get());
		((ViewGroup )view).addView(mWebView, 0); 
		
		reloadView = view.findViewById(R.id.layout_reLoad); 

		mProgressBar = (ProgressBar) view.findViewById(R.id.pbTitle);
		// Both overlays start hidden; load methods and client callbacks toggle them later.
		mProgressBar.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		 
		mWebView.setVisibility(View.VISIBLE);
		/**
		 * 设置WebView属性，能够执行Javascript脚本
		 */
		mWebView.setWebViewClient(new MyWebViewClient());
		// Downloads are not handled in-app; the listener hands the address to an external viewer.
		mWebView.setDownloadListener(new WebViewDownLoadListener());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 是否保存密码
		mWebView.getSettings().setSavePassword(false);
		// 是否保存表单数据
		mWebView.getSettings().setSaveFormData(false);
		 
		/**
		 * 设置WebChromeClient
		 */
		mWebView.setWebChromeClient(new WebChromeClientImpl());
		
		// The receiver for bridge messages decoded in onJsPrompt.
		jsInterface = new JavascriptInterface();
		// On API 11 and above the platform can register these named objects on a WebView; removing
		// them keeps page script from reaching them. Failures are ignored.
		if(Build.VERSION.SDK_INT >=11 )
			 try{
				mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		 }catch(Exception e){}
		
		if(Build.VERSION.SDK_INT >=11 )
			 try{
				mWebView.removeJavascriptInterface("accessibility");
		 }catch(Exception e){}
		
		if(Build.VERSION.SDK_INT >=11 )
			 try{
				mWebView.removeJavascriptInterface("accessibilityTraversal");
		 }catch(Exception e){}
		 
		isLoading = false;

		// 获取当前窗口大小
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen size in pixels, later sent as the ScreenWidth and ScreenHeight cookies.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Wide viewport and overview mode are off, so pages lay out at the device width without
		// zooming out.
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setLoadWithOverviewMode(false); 

		/** 禁止长按事件 */
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View longClickedView) {

				// Returning true consumes the long press, so no text selection or context menu
				// appears.
				return true;
			}
		});
		// 取得当前客户端程序版本号
		ClientVer =AppUtils.getVersionCode(context.get());
		// 当前PDA机器设备的标识
		MachineCode = DeviceUtil.getPhoneImei(context.get());
		// 当前安卓版本的SDK号
		sdkVersion = Build.VERSION.SDK_INT; 
		// These scroll settings apply to the FrameLayout wrapper, not to the inner WebView.
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY); 
        setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		 
		reloadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is set in the same step that makes the panel visible, both in loadUrl's
				// offline branch and in onReceivedError. data: addresses go back through loadData
				// and others through loadUrl, which applies the whitelist again.
				String url = (String)v.getTag();
				if(url.startsWith("data:")){
					loadData(url);
				} else {
					loadUrl(url,false);
				}
			}
		});
		// Points the platform's static config callback at the application window manager;
		// onDetachedFromWindow clears it again.
		setConfigCallback((WindowManager)context.get().getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

	}
	
	/**
	 * 添加视图
	 */
	protected void addViewByWebView(View view){
		// Match-parent in both directions, so the inflated layout fills this wrapper.
		addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 获取客户端程序版本名称
	 * 
	 * @param context
	 * @return
	 */
	private String getVersionName(Context context) {
		// Returned unchanged when the package lookup fails.
		String verCode = "1.0";
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName; // versionName

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verCode;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 写cookie
	 * 
	 * @param url
	 * @param cookies
	 */
	public void setCookies(String url, String cookies) {
		// Stores the raw cookie string; synCookies then merges it with the app cookies in
		// resetCookies and writes the result.
		this.cookie = cookies;
		synCookies(context.get(), url, true);
	}
	
	/**
	 * 清除cookies
	 */
	public void clearCookies(){
        // Clears the stored string and every cookie in the process-wide CookieManager, not only
        // those for one host.
        this.cookie=null;
        CookieSyncManager.createInstance(context.get());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	

	/**
	 * 设置缩放比例
	 */
	protected void setDefaultScale( ) {
		// Tries three reflective routes, each reached only through a NoSuchFieldException in the
		// one before: provider, then zoom manager, then default scale; when found, zoomValue is
		// written. Later calls take the else branch and reuse the stored handles.
		if (!isInit) {
			try {
                Field mProviderField = WebView.class.getDeclaredField("mProvider");
                mProviderField.setAccessible(true);
                Object webviewclassic = mProviderField.get(this);
                Field zoomManager = webviewclassic.getClass().getDeclaredField("mZoomManager");
                zoomManager.setAccessible(true);
                zoomObj = zoomManager.get(webviewclassic);
                defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
                defaultScale.setAccessible(true);
                // The value read here is discarded; a type mismatch throws at this point and lands
                // in the catches before any write.
                defaultScale.getFloat(zoomObj);
                defaultScale.setFloat(zoomObj, zoomValue);
					
				isInit=true;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				Logger.v("EPWebView.setDefaultScale", "当前版本的WebView中没有mProvider属性!");

				try {
					Field zoomManager = WebView.class.getDeclaredField("mZoomManager");
					zoomManager.setAccessible(true);
					zoomObj = zoomManager.get(EPWebView.this);

					defaultScale = zoomManager.getType().getDeclaredField("mDefaultScale");
					defaultScale.setAccessible(true);
					defaultScale.getFloat(zoomObj);
					defaultScale.setFloat(zoomObj, zoomValue);
				} catch (SecurityException e1) {

					e1.printStackTrace();
				} catch (IllegalArgumentException | IllegalAccessException e1) {
					e.printStackTrace();
				} catch (NoSuchFieldException e1) {
					Logger.v("EPWebView.setDefaultScale", "当前版本的WebView中没有mZoomManager属性!");
					try {
						  defaultScale = WebView.class.getDeclaredField("mDefaultScale");
						  zoomObj=this;
		                  defaultScale.setAccessible(true);
		                  defaultScale.setFloat(zoomObj, zoomValue);
					} catch (Exception e2) {
						e2.printStackTrace();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if(defaultScale!=null && zoomObj!=null){  
            try {                
                defaultScale.setFloat(zoomObj, zoomValue);
              } catch (IllegalArgumentException e) {
            	  e.printStackTrace();
              } catch (IllegalAccessException e) {
            	  e.printStackTrace();
              }
         }  
	}
	
	/**
     * 删除对象
     */
	public void removeObject(String objectid ){
	    // Calls the page function RemoveObject('<objectid>') through the handler queue.
	    callJsFunc("RemoveObject", new String[]{objectid});
	}
	
	/**
     * 刷新页面
     */
	public void refresh(){
	    // Calls the page's Loaded() function; the page itself is not fetched again.
	    callJsFunc(REF_JSFUNCTIONAME, null);
	}
		
	/**
     * 刷新页面
     */
	public void refershByJs(){
		// Reloads the last http address with its stored headers and writes the cookies; if lastUrl
		// is null, loadUrl returns at once.
		loadUrl(lastUrl, lastReferer, true, false);
	}


	
	
	/**
     * 初始化域名白名单
     */
	public static synchronized void initWhiteList( String[] array){
		       // Replaces the whole shared list, since an existing set is cleared first;
		       // duplicates collapse in the HashSet. Hosts are lower-cased before lookup and the
		       // checks are case-sensitive, so only lower-case entries can match.
		       if(WhiteList ==null ){
				     WhiteList = new HashSet<String>();
		       } else
			   {
                   WhiteList.clear(); 
			   }
			    

				
				 for (String s : array) {
					
					 WhiteList.add(s);
				 }
				 
		}
	 
	
		   /**
	     * 校验url的域名是否在白名单中，支持"*"通配
	     */
	private  synchronized boolean  parseWhiteList(String url) {
		   
			// A null or empty whitelist, or an empty address, allows every load.
			if(WhiteList == null || WhiteList.isEmpty()||TextUtils.isEmpty(url)) return true;

			url = url.trim().toLowerCase();
			// These schemes carry no host, so they skip the domain check.
			if(url.startsWith("javascript:") || url.startsWith("tel:")) return true;
			

	        String domain ;

			try {
				
				 // An address without a scheme is loaded as http (loadUrl adds it), so its host is read that way.
				 Uri uri=Uri.parse(url.contains("://")?url:"http://"+url);
				 
				 domain= uri.getHost();
				 Logger.v("EPWebView.parseWhiteList","@@ host="+domain+", url="+url);

			} catch (Exception e) {
			 
				e.printStackTrace();
				// A parse failure is treated as allowed.
				return true;
			}
	
	        // An exact host match comes first; the wildcard entries are tried only after it fails.
	        if (!WhiteList.contains(domain)) {
	        	 
	        	 for (String s : WhiteList) {
	                 if(s.contains("*")){	                	 
	                	 
	                	 
	                	 // split drops trailing empty pieces but keeps a leading one. For
	                	 // "*.example.com" the pieces are "" and ".example.com": host
	                	 // "m.example.com" passes both and leaves an empty remainder, so it
	                	 // matches, while "example.com" lacks ".example.com" and fails. For
	                	 // "api.*" the single piece "api." must begin the host, and any remainder
	                	 // is allowed because the entry ends with "*".
	                	 String[] patterns = s.split("\\*");
	                	 boolean isMatched = true;
	                	 String mdomain = domain;
	                	 int i;
	                	 for(i=0; i<patterns.length; i++){ 
	                		 if(!mdomain.contains(patterns[i])){
	                			 isMatched = false;
	                			 break;
	                		 }
	                		 
	                		 if(i==0 && !mdomain.startsWith(patterns[i])){	                			 
	                			 isMatched = false;
	                			 break;
	                		 }
	                		
	                		 // Cuts the host after the first occurrence of the piece, so the next
	                		 // piece must appear later in the host.
	                		 mdomain = mdomain.substring(mdomain.indexOf(patterns[i]) + patterns[i].length());
	                		 
	                		 // Unless the entry ends with "*", the last piece must reach the end
	                		 // of the host.
	                		 if( i == patterns.length -1 && !s.endsWith("*")  && mdomain.length() != 0){	           
	                			 isMatched = false;
	                			 break;
	                		 }
	                	  }
	                	 
	                	 if(isMatched){
							 
							 Logger.v("EPWebView.parseWhiteList","@@ return true; domain="+domain+", item="+ s+", url="+ url);
	                		 return true;
	                	 }	                	
	                	 
	                 }
	        	 } 

			 
			 Logger.v("EPWebView.parseWhiteList","@@ return false; domain="+domain+", url="+ url);
	        	 // A blocked address is dropped without showing an error or the reload panel.
	        	 return false;
	        	}
			 
			 Logger.v("EPWebView.parseWhiteList","@@ return true; domain="+domain+", url="+ url);
	    

	        return true; 
 
		 
	}

	/**
	 * load url
	 * 
	 * @param url
	 *            地址
	 */
	public void loadUrl(String url) {

		// Short form: no extra headers, cookies written and no event check.
		loadUrl(url, false);
	}

	/**
	 * load url
	 * 
	 * @param url
	 *            地址
	 * @param isCheckEvent
	 *            是否检测统计事件
	 */
	public void loadUrl(String url, boolean isCheckEvent) {
		// Writes cookies and sends no extra headers.
		loadUrl(url, null, true, isCheckEvent);
	}

	/**
	 * load url
	 * 
	 * @param url
	 *            地址
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean isSyncCookies) {
		loadUrl(url, additionalHttpHeaders, isSyncCookies, false);
	}

	/**
	 * load url
	 * 
	 * @param url
	 *            地址
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders, boolean isSyncCookies,
			boolean isCheckEvent) {

		// Empty addresses return before the whitelist and event checks.
		if(TextUtils.isEmpty(url)){ 		
			return;
		}		
		
		url=url.trim();
		
		if(!parseWhiteList(url)) return;
			
		 
		
			if (isCheckEvent) {
				// Reports a c_eventid query value to the listener before loading.
				checkEventId(url);
			}
			try {
				if (!url.toLowerCase().startsWith("javascript:") && !url.toLowerCase().startsWith("ep://")&& !url.toLowerCase().startsWith("maiche://")) {
					// 检查上次修改版本信息
					String h5_version = ConfigUtil.getConfig(getContext(), "h5_lastmodified_version", "0",
							config.getConfigDao(context.get()));
					if (TextUtils.isEmpty(h5_version)) {
						h5_version = "0";
					}
					// 添加url版本号参数
					if (url.indexOf("?") != -1) {
						if (url.indexOf("&h5_lastmodified_version") == -1
								&& url.indexOf("?h5_lastmodified_version") == -1) {
							url = url + "&h5_lastmodified_version=" + h5_version;
						}
					} else {
						url = url + "?h5_lastmodified_version=" + h5_version;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Offline with caching on, the page is served from cache with no cookie write, no
			// scheme prefix and no progress bar. Offline with caching off, the reload panel is
			// shown with the address as its tag and nothing is loaded.
			if (!checkNetStateWithoutDialog() ) {
				if (isEnableCache) {
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					reloadView.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(url);
					mProgressBar.setVisibility(View.GONE);
					// Only plain http addresses are remembered as lastUrl.
					if(url.startsWith("http://")){
					    lastUrl = url;
					}
					
				} else {
					mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					reloadView.setVisibility(View.VISIBLE);
					reloadView.setTag(url);
					mWebView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					if(url.startsWith("http://")){
					    lastUrl = url;
					}
				}

			} else {
				// Online path: default cache mode, with the progress bar shown when it is allowed.
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				if (!TextUtils.isEmpty(url)) {
					if (isShowProgressBar) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}
				if (!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("javascript:") || url.toLowerCase().contains("://"))) {

					url = "http://" + url;

				}
				// With isSyncCookies false, the current cookies for the address are read back into
				// the cookie field instead of written.
				synCookies(context.get(), url, isSyncCookies);
				if(additionalHttpHeaders == null){
					mWebView.loadUrl(url);
				} else {
					mWebView.loadUrl(url,additionalHttpHeaders);
				}
				if(url.startsWith("http://")){
					lastUrl = url  ;
				}
				// Overwritten on every online load, with null when no headers were given.
				lastReferer = additionalHttpHeaders;
			}
	}

	/**
	 * 加载网页数据
	 * 
	 * @param data
	 *            网页数据
	 */
	public void loadData(String data) {
		// The first call only sets the flag. Each later call rebuilds the WebView through
		// reloadWebView, losing history and page state, then loads the markup with a null base
		// URL.
		if (isLoadedData) {
			reloadWebView();
		} else {

			isLoadedData=true;
		}
		mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * 加载网页(不写cookie)
	 * 
	 * @param url
	 *            网页地址
	 */
	public void loadUrlWithoutCookie(String url) {

		loadUrlWithoutCookie(url, false);
	}
	
	/**
	 * Used by mHandler for every queued "javascript:" string and by public callers. The whitelist
	 * runs before the empty check, but it returns true for empty input, so the empty check still
	 * ends the call.
	 */
	public void loadUrlWithoutCookie(String url, boolean isCheckEvent) {
		if(!parseWhiteList(url)) return;
		
		if (isCheckEvent) {
			checkEventId(url);
		}
		try {
			if (TextUtils.isEmpty(url)) {
				return;
			}
			// Unlike loadUrl, custom-scheme addresses also get the version parameter here; only
			// javascript: is skipped.
			if (!url.toLowerCase().startsWith("javascript:")) {
				// 检查上次修改版本信息
				String h5_version = ConfigUtil.getConfig(getContext(), "h5_lastmodified_version", "0",
						config.getConfigDao(context.get()));
				if (TextUtils.isEmpty(h5_version)) {
					h5_version = "0";
				}
				// 添加url版本号参数
				if (url.indexOf("?") != -1) {
					boolean bool0 = url.indexOf("&h5_lastmodified_version") != -1;
					boolean bool1 = url.indexOf("?h5_lastmodified_version") != -1;
					// Non-short-circuit OR on two booleans; the result is the same as with ||.
					if (!(bool0 | bool1)) {
						url = url + "&h5_lastmodified_version=" + h5_version;
					}
				} else {
					url = url + "?h5_lastmodified_version=" + h5_version;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!url.toLowerCase().startsWith("javascript:")){
		// Offline with caching on, the page is served from cache and the method returns. Otherwise
		// the default cache mode is set; offline without caching still loads, with no reload
		// panel.
		if (!checkNetStateWithoutDialog() && isEnableCache) {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			reloadView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
			mProgressBar.setVisibility(View.GONE);
			return;
		}else{
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		}
		// Script strings leave the view visibility alone, so injected script neither hides the
		// reload panel nor flashes the progress bar.
		if(!url.toLowerCase().startsWith("javascript:")){
			reloadView.setVisibility(View.GONE);
		    mWebView.setVisibility(View.VISIBLE);
			if (isShowProgressBar) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		// No scheme prefix, no cookie write and no lastUrl update happen on this path.
		mWebView.loadUrl(url);
	}

	/**
	 * 获取网页滚动(Y)距离
	 * 
	 * @return 滚动距离
	 */
	public int getWebViewScrollY() {
			return mWebView.getScrollY();
	}

	/**
	 * 获得网页内容高度
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public int getContentHeight() {

		return mWebView.getContentHeight();

	}
	/**
	 * 获得网页缩放比例
	 * 
	 * @return
	 */
	public float getWebViewScale() {

		return  mWebView.getScale();
	}
	/**
	 * 检测网络状态
	 * 
	 * @return
	 */
	protected boolean checkNetState() {
		// Shows a modal error dialog when offline and returns false; the OK button only closes it.
		// With no context left, it returns true.
		if (!NetworkUtil.isNetworkConnected(context.get())) {

				if (context.get() == null) {
					return true;
				}
				AlertDialog dialog = new AlertDialog.Builder(context.get()).setTitle("连接失败").setMessage("连接失败，请检查您的网络设置后重试！")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								}
						}).create();
				dialog.show();

			return false;
		}

		return true;
	}

	/**
	 * 判断网络状态
	 * 
	 * @return
	 */
	protected boolean checkNetStateWithoutDialog() {

		return NetworkUtil.isNetworkConnected(context.get());

	}

	/**
	 * 拨打电话
	 * 
	 * @param rowData
	 */
	protected void postCall(String rowData) {
		// ACTION_CALL needs the CALL_PHONE permission; every exception, including a
		// SecurityException, is swallowed, so the call may fail without notice.
		try {
			if (context.get() != null) {
				Intent it = new Intent();
				Uri uri = Uri.parse(rowData);
				it.setAction(Intent.ACTION_CALL);
				it.setData(uri);
				context.get().startActivity(it);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 调用WEB端的JS方法
	 * 
	 * @param f
	 *            js方法名
	 * @param obj
	 *            参数数组
	 */
	public void callJsFunc(String f, String[] obj) {
		// Each argument is placed verbatim inside single quotes, so arguments must not contain a
		// quote or a backslash. For example, f "setDateTime" with {"a","b"} gives
		// "javascript:setDateTime('a','b')", and a null array gives "javascript:f()".
		StringBuffer fb = new StringBuffer("javascript:").append(f).append("(");
		if (obj != null) {
			for (int i = 0; i < obj.length; i++) {
				fb.append("'").append(obj[i]).append("'");
				if (i < obj.length - 1) {
					fb.append(",");
				}
			}
		}
		fb.append(")");
		// Queued with what = 1, so the script runs when mHandler handles the message, not inside
		// this call.
		mHandler.sendMessage(mHandler.obtainMessage(1, fb.toString()));
	}
	
	/**
	 * 调用WEB端的JS方法，结果通过onValueResult返回
	 * 
	 * @param f
	 *            js方法名
	 * @param obj
	 *            参数数组
	 * @param callFlag
	 *            返回结果时带回的标记
	 */
	public void callJsFunc(String f, String[] obj, String callFlag) {
		// No "javascript:" prefix here, because getWebJsValue wraps the call. For example, f
		// "GetX", {"1"} and flag "t" give
		// "javascript:window.jsInterface.onValueResult(GetX('1'),'t');".
		StringBuffer fb = new StringBuffer(f).append("(");
		if (obj != null) {
			for (int i = 0; i < obj.length; i++) {
				fb.append("'").append(obj[i]).append("'");
				if (i < obj.length - 1) {
					fb.append(",");
				}
			}
		}
		fb.append(")");
		getWebJsValue(fb.toString(), callFlag);
	}

	
	/**
	 * 获取域名地址
	 * 
	 * @param url
	 * @return
	 */
	private String getDomain(String url) {
		// Finds a name followed by a known suffix in the lower-cased host; the last match wins.
		// For example, host "m.shop.site.com.cn" gives "site.com.cn", because ".com.cn" is tried
		// before ".com". A malformed URL, or a scheme java.net.URL does not know, returns the
		// whole input.
		String domain = url;
		try {
			Pattern p = Pattern.compile(
					"[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络|\\.example)");
			URL parsedUrl = new URL(url);
			Matcher matcher = p.matcher(parsedUrl.getHost().toLowerCase());
			while (matcher.find()) {
				domain = matcher.group();
			}
		} catch (Exception e) {
		}
		return domain;
	}

	/**
	 * 取得SSO登录验证信息
	 * 
	 * @param cookies
	 * @return
	 */
	private String[] resetCookies(String cookies) {
		// Splits the incoming string on ';' into a map, where later duplicate keys overwrite
		// earlier ones and a piece with no '=' becomes a key with an empty value. The app cookies
		// are then added and replace any input cookies with the same names. Returns the joined
		// "k=v;k=v" string, whose order follows the HashMap, plus a name list wrapped in commas,
		// such as ",ClientVer,UserTokenKey,", so synCookies can test ",Name," without partial
		// matches.
		StringBuffer sb = new StringBuffer();
		String domainCookies = ",";
		HashMap<String, String> map = new HashMap<String, String>();
		if (!StringUtil.strIsNull(cookies)) {
			String[] strings = cookies.split(";");
			for (String string : strings) {
				int index = string.indexOf("=");
				String key = "";
				String value = "";
				if (index == -1 || index == 0) {
					key = string.trim();
				} else {
					key = string.substring(0, index).trim();
					value = string.substring(index + 1);
				}
				map.put(key, value);
			}
		}

		// 手动写入UserTokenKey相关SSO登录验证所需的cookie
		TimeSpans = DateTimeUtil.getTicks();
		UserTokenKey = PreferenceTool.get(config.getKeyInPreference_UserTokenKey() );
		String UserSiteKey = PreferenceTool.get(config.getKeyInPreference_UserTokenValue());
		try {	
			// Upper-cases the concatenation of client version, token key, machine code, tick stamp
			// and site key, then MD5-hashes it and upper-cases the digest. On failure CheckCode
			// keeps its previous value.
			CheckCode = SecurityUtil.md5(new StringBuilder().append(ClientVer).append(UserTokenKey)
					.append(MachineCode).append(TimeSpans).append(UserSiteKey).toString().toUpperCase()).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("ClientVer", ClientVer);
		domainCookies += "ClientVer,";
		map.put("UserTokenKey", UserTokenKey);
		domainCookies += "UserTokenKey,";
		map.put("MachineCode", MachineCode);
		domainCookies += "MachineCode,";
		map.put("TimeSpans", TimeSpans);
		domainCookies += "TimeSpans,";
		map.put("CheckCode", CheckCode);
		domainCookies += "CheckCode,";
		map.put("SDKVersion", "" + sdkVersion);
		domainCookies += "SDKVersion,";
		map.put("ScreenHeight", "" + screenHeight);
		domainCookies += "ScreenHeight,";
		map.put("ScreenWidth", "" + screenWidth);
		domainCookies += "ScreenWidth,";


		String version = AppUtils.getVersionCode(context.get());
		try {
			JSONObject appinfo = new JSONObject();
			// Serialised into a single JSON cookie value; JSON text has no ';', so it survives the
			// later split in synCookies.
			appinfo.put("PLATFORM", 2);
			appinfo.put("SOURCE", config.getAppSource());
			appinfo.put("VERSION", version);
			String AppInfo = appinfo.toString();
			map.put("BitautoAppInfo", AppInfo);
			domainCookies += "BitautoAppInfo,";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both branches write the key, so the token cookie is present even when empty.
		if (!TextUtils.isEmpty(UserTokenKey)) {
			map.put("BitautoAppUserToken", UserTokenKey);
		} else {
			map.put("BitautoAppUserToken", "");
		}
		domainCookies += "BitautoAppUserToken,";
		// 写入用户位置cookie
		String cityId = PreferenceTool.get(config.getKeyInPreference_CityId());
		// Same pattern: the city cookie is always present, empty when nothing is stored.
		if (!TextUtils.isEmpty(cityId)) {
			map.put("BitautoAppUserCityId", cityId);
			domainCookies += "BitautoAppUserCityId,";
		} else {
			map.put("BitautoAppUserCityId", "");
			domainCookies += "BitautoAppUserCityId,";
		}

		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey().toString();
			String val = entry.getValue().toString();
			sb.append(key).append("=");
			sb.append(val).append(";");
		}
		// Removes the trailing ';'. The map always holds the app cookies here, so the buffer is
		// never empty.
		sb.delete(sb.length() - 1, sb.length());

		return new String[] { sb.toString(), domainCookies };
	}

	/**
	 * 写cookie
	 * 
	 * @param context
	 * @param url
	 * @param isSetting
	 */
	protected void synCookies(Context context, String url, boolean isSetting) {
		// With isSetting, the merged cookies are written for the URL. Without it, the current
		// store is read back into the field, and the next write merges those cookies again, so
		// cookies set by pages carry into later writes.
		if (context != null) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();

			if (isSetting) {
				cookieManager.setAcceptCookie(true);
				final String domain = getDomain(url);
				String[] strs = resetCookies(cookie);
				// The field now holds the merged string, not the caller's original.
				cookie = strs[0];
				String superCookieNames = strs[1];
				if (cookie != null) {
					String[] arr = cookie.split(";");
					for (int i = 0; i < arr.length; i++) {
						try {
							String[] cNV = arr[i].split("=");
							String cookieName = "";
							if (cNV != null && cNV.length > 0) {
								cookieName = cNV[0];
							}
							// App cookies get the domain from getDomain and path "/", so they
							// reach sibling hosts. For example, with url host "a.site.com.cn",
							// "ClientVer=7" is written as "ClientVer=7;domain=site.com.cn;path=/".
							// Other cookies are set for the URL alone.
							if (superCookieNames.indexOf("," + cookieName + ",") != -1) {
								cookieManager.setCookie(url, arr[i] + ";domain=" + domain + ";path=/");
							} else {
								cookieManager.setCookie(url, "" + arr[i]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Flushes the CookieSyncManager so the WebView sees the new values.
				CookieSyncManager.getInstance().sync();
			} else {
				cookie = cookieManager.getCookie(url);
			}
		}
	}

	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			if (EPWebView.this.context.get() != null) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				EPWebView.this.context.get().startActivity(intent);
			}
		}
	}
	
	/**
	 * The host should forward its own pause and resume to these methods so page timers and media
	 * follow the activity lifecycle.
	 */
	public void onWebViewPause(){
		
		 mWebView.onPause();
		 	 
	}
	
	public void onWebViewResume(){
		
		  mWebView.onResume();
	}

	public void setOnWebViewListener(OnWebViewListener listener, boolean isshowfling) {

		this.webviewListener = listener;
		this.showfling=isshowfling;
	}
	
	public boolean isLoadedData() {
		return isLoadedData;
	}
	public void setIsLoadedData(boolean isLoadedData) {
		this.isLoadedData = isLoadedData;
	} 

	/**
	 * 支持mobile的js方法，根据控件id设置日期
	 * 
	 * @param dateTime
	 *            日期
	 * @param contrlId
	 *            控件id
	 */
	public void setDateTime(String dateTime, String contrlId) {
		// Calls the page's setDateTime(controlId, dateTime); the argument order is reversed from
		// this method's parameters.
		callJsFunc("setDateTime", new String[] { contrlId, dateTime });
	}

	private void getWebJsValue(String jsf, String tag) {
		// Evaluates jsf in the page and passes its value and the tag back through the bridge to
		// the listener's onValueResult; it only works after addJavascriptInterface has defined
		// window.jsInterface.
		String jsurl = "javascript:" + "window.jsInterface.onValueResult(" + jsf + ",'" + tag + "');";
		mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
	}

	public void getCurrentPageRedirectJson(String tag) {
		getWebJsValue(redirectFunc, tag);
	}

	/**
	 * Writes the app cookies, which resets the cookie field to the merged string, then empties the
	 * whole cookie store. The listener then gets the URL-decoded redirecturl, or lastUrl when it
	 * is empty.
	 */
	protected void login(String url, String redirecturl) {
		cookie = null;
		synCookies(context.get(), url, true);
        CookieSyncManager.createInstance(context.get());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		if (webviewListener != null) {
			String r = lastUrl;
			try {
				if(TextUtils.isEmpty(redirecturl)){
					r = lastUrl;
				} else {
					r = URLDecoder.decode(redirecturl, "utf-8");
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			webviewListener.onLogin(this, r);
		}
	}

	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 生成跳转到指定地址的刷新页面
	 * 
	 * @param url
	 * @return
	 */
	private String getErrorHTML(String url) {
		// Builds a page whose Refresh() function sends the window to url; the url is placed inside
		// single quotes.
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head><script language='javascript'>\r\n");
		sb.append("function Refresh()\r\n");
		sb.append("{ window.location.href='");
		sb.append(url);
		sb.append("' }");
		sb.append("</script></head><body></body></html>");
		return sb.toString();
	}

	class WebChromeClientImpl extends WebChromeClient {
		
		/**
		 * File-chooser hooks from older WebView versions. Only one callback may be pending: while
		 * getUploadMessage is non-null, new requests return without an answer. The host must
		 * therefore handle RequestCode_UploadFile and reset the message to null afterwards. The
		 * context must be an Activity.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (context.get() != null && context.get() instanceof Activity) {
				if (getUploadMessage() != null)
					return;

				setUploadMessage(uploadMsg);
				postUploadFile(null);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		/**
		 * Returning true takes over the dialog. The JsResult is released on every path, since page
		 * script stays blocked until then, and if the dialog cannot be built it is cancelled at
		 * once.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			Dialog dialog;
			try {

				dialog = new AlertDialog.Builder(context.get()).setTitle("提醒")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialogInterface) {
								result.cancel();

							}
						}).create();

				dialog.show();
			} catch (Exception e) {
				result.cancel();
			}
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Injects the bridge again on each new title; the injected script checks for an
			// existing window.jsInterface, so repeat calls do nothing.
			addJavascriptInterface();
			super.onReceivedTitle(view, title);
		}
		
		/**
		 * OK confirms, and Cancel or the back key cancels, so the page's confirm() returns true or
		 * false.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			Dialog dialog;
			try {
				dialog = new AlertDialog.Builder(context.get()).setTitle("确认对话框")
						.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								result.confirm();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int whichButton) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialogInterface) {
								result.cancel();

							}
						}).create();

				dialog.show();
			} catch (Exception e) {
				result.cancel();
			}
			return true;
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

			// For example, the message
			// 'epjs:{"obj":"jsInterface","func":"callShare","args":["{…}"]}' ends up in
			// jsInterface.callShare(args[0]). "obj" must exist, since getString throws without it,
			// but its value is not checked; an unknown func is just cancelled.
			Logger.v("EPWebView.onJsPrompt", "@@ url="+url+",message="+message+",defaultValue="+defaultValue+",result="+result);
			boolean isSuccess = true;
			if (TextUtils.isEmpty(message) == false && message.startsWith("epjs:")) {
				String jsonStr = message.substring("epjs:".length());
				try {
					JSONObject json = new JSONObject(jsonStr);
					json.getString("obj");
					String func = json.getString("func");
					JSONArray args = json.getJSONArray("args");
					Logger.v("EPWebView.onJsPrompt", "@@ args="+args);
					if("callPay".equals(func.trim())){
						jsInterface.callPay(args.getString(0));
					} else if("onValueResult".equals(func.trim())){
						jsInterface.onValueResult(args.getString(0), args.getString(1));
					} else if("onTitleBarControl".equals(func.trim())){
						jsInterface.onTitleBarControl(args.getString(0), args.getString(1));
					} else if("callShare".equals(func.trim())){
						jsInterface.callShare(args.getString(0));
					}
					// Cancelling makes prompt() return null in the page, which ends the bridge
					// call.
					result.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else { 
				// Prompts that are not bridge messages keep the default WebView behaviour.
				isSuccess = super.onJsPrompt(view, url, message, defaultValue, result); 
			}
			return isSuccess;
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100% the bridge is injected and the bar hidden; below that, the bar is shown only
			// when isShowProgressBar allows it.
			if (newProgress >= 100) {
				addJavascriptInterface();
				mProgressBar.setVisibility(View.GONE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE && isShowProgressBar)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
			view.requestFocus();
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.i("EPWebView.shouldOverrideUrlLoading", "@@ ##调用了shouldOverrideUrlLoading url="+url);
			
			if (url.startsWith("data:")) {
				super.shouldOverrideUrlLoading(view, url);
			} else if (url.startsWith("about:blank")) {
				super.shouldOverrideUrlLoading(view, url);
		    }else{
				checkEventId(url);
				// Queues a script that reads the first <title> text and the content of a named
				// meta tag and passes both to onTitleBarControl; it runs against whatever document
				// is loaded when the handler gets to it.
				if (!url.toLowerCase().startsWith("javascript:")) {
					String method1 = "(function(){var es=document.getElementsByTagName(\"title\");" + "for(var i=0;i<es.length;i++){"
							+ "return es[i].innerText;};return '';})";
					String method2 = "(function(){var es=document.getElementsByTagName(\"meta\");"
							+ "for(var i=0;i<es.length;i++){" + "if(es[i].name==\"BitautoCustom\"){"
							+ "return es[i].content;}};return '';})";
					String jsurl = "javascript:" + "window.jsInterface.onTitleBarControl(" + method1 + "()," + method2
							+ "());";
					mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
				}
				// Asks the page for payment data through a page function; the result comes back
				// through the bridge's callPay.
				if (url.startsWith(PAY_URL)) {
					String jsurl = "javascript:" + "window.jsInterface.callPay(getPayInfoForBitautoApp());";
					mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
				} else if (url.startsWith(SHARE_URL)) {
					String jsurl = "javascript:" + "window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
					mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
				}else if (url.startsWith(CLOSE_URL)) {
				    
					if (webviewListener != null) {
						webviewListener.onClose(EPWebView.this );
					}
					
				} else {   
					/*
					*  匹配到本地Scheme时跳转对应的Activity，否则按网页地址处理
					*/
				if( !isMatchScheme(url)){
					
				
					String newUrl = url.replace("ep:", "http:");
					if (newUrl.toLowerCase().startsWith(LOGIN_URL.toLowerCase())) {
						// URLRequest lower-cases keys and values, so this key must be lower case.
						String redirecturl = URLRequest(newUrl).get("redirecturl");
						login(newUrl, redirecturl);						
					} else if (newUrl.toLowerCase().startsWith("tel:")) {
						postCall(newUrl);						
					} else if (newUrl.contains(UPLOADFILE_URL)) {
						// 获得上传文件的id
						
						postUploadFile(newUrl);
						
					}  else {
						String rUrl = newUrl;
						if (!rUrl.toLowerCase().startsWith("http://") && !rUrl.toLowerCase().startsWith("https://")) {
							rUrl = "http://" + rUrl;
						}
						
					
						
						if (newUrl.toLowerCase().startsWith(STARTBUY_URL.toLowerCase())) {
							if (webviewListener != null) {
								Map<String, String> paraMap = URLRequest(newUrl);
								webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
							}
						} else {
							Map<String, String> paraMap = URLRequest(newUrl);

							boolean isRef = false;
							// Keys come back lower-cased, so "Refresh=1" also sets the
							// parent-refresh flag.
							if (paraMap.get(EPWebView.this.CLOSEDISREFPARENT_PARAMNAME) != null
									&& paraMap.get(EPWebView.this.CLOSEDISREFPARENT_PARAMNAME).equals("1")) {
								isRef = true;
							}
							// 判断是是否弹出新窗口
							if (paraMap.get("ispopwebview") != null && paraMap.get("ispopwebview").equals("1")
									&& webviewListener != null) {
									String title = paraMap.get(EPWebView.this.TITLE_PARAMNAME);
									try {
										title = URLDecoder.decode(title, "UTF-8");
									} catch (Exception e) {
									}
									// The replace is case-sensitive, so only the exact text
									// "IsPopWebView=1" becomes 0. This stops the new window from
									// popping again when it loads the address.
									newUrl = newUrl.replace("IsPopWebView=1", "IsPopWebView=0");
									webviewListener.popNewWin(newUrl, title,isRef);  

							} else { 
								// Sends the current page as Referer and passes isSyncCookies
								// false, so cookies are read back rather than written; the
								// whitelist still applies.
								HashMap<String, String> map = new HashMap<String, String>();
								String pURL = view.getUrl();
								map.put("Referer", pURL);
								loadUrl(rUrl, map, false, false);  
							}
						}
					}
				} 
				}
			}
			return true;
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.i("EPWebView.onPageFinished", "@@ ##调用了onPageFinished url="+url);
			
			if (url.startsWith("data:")) {
				super.onPageFinished(view, url);
			} else if (url.startsWith("about:blank")) {
				super.onPageFinished(view, url);
			} else{
				if(url.startsWith("http://")){
					lastUrl = url;
				}
				addJavascriptInterface();
				if (webviewListener != null) {

					webviewListener.onPageFinished(EPWebView.this, url);
				}
				isLoading = false;
				synCookies(context.get(), url, false);
				if (url.toLowerCase().startsWith(LOGIN_URL.toLowerCase())) {
					String redirecturl = URLRequest(url).get("redirecturl");
					login(url, redirecturl);
				} else {
		        try {
		        	// isMatchScheme catches its own exceptions; when it launches an activity,
		        	// nothing more is done for this page.
		        	if (isMatchScheme(url)) return;		            
				} catch (Exception e) {
					e.printStackTrace();
					
					// On an unexpected failure, the reload panel is shown with lastUrl as the
					// retry target.
					onReceivedError(view, 0, "", lastUrl);
					
					return;
				}
					if( url.toLowerCase().startsWith("tel:")) { 
						
						postCall(url);
						
					} else if (url.toLowerCase().startsWith(STARTBUY_URL.toLowerCase())) {
						if (webviewListener != null) {
							Map<String, String> paraMap = URLRequest(url);
							webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
						}
					} else if (url.startsWith(SHARE_URL)  ) {
						String jsurl = "javascript:" + "window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
						mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
						
						// Share pages are not meant to stay open; loading stops after the share
						// script is queued.
						mWebView.stopLoading();
					} else {
						if (!url.toLowerCase().startsWith("javascript:")) {
							String method1 = "(function(){var es=document.getElementsByTagName(\"title\");" + "for(var i=0;i<es.length;i++){"
									+ "return es[i].innerText;};return '';})";
							String method2 = "(function(){var es=document.getElementsByTagName(\"meta\");"
									+ "for(var i=0;i<es.length;i++){" + "if(es[i].name==\"BitautoCustom\"){"
									+ "return es[i].content;}};return '';})";
							String jsurl = "javascript:" + "window.jsInterface.onTitleBarControl(" + method1 + "("
									+ ")," + method2 + "());";
							mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
						}
						super.onPageFinished(view, url);
						// onPageFinished also fires after onReceivedError, so this check keeps the
						// error panel visible until a new onPageStarted clears isError.
						if (!isError){
							reloadView.setVisibility(View.GONE);
							mWebView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.i("EPWebView.onPageStarted", "@@ ##onPageStarted url="+url);
			if (url.startsWith("data:")) {
				super.onPageStarted(view, url, favicon);
			} else if (url.startsWith("about:blank")) {
				super.onPageStarted(view, url, favicon);
			}else{
				addJavascriptInterface();
				if (webviewListener != null) {

					// 如果返回为true,取消本次访问
					boolean isCancel = webviewListener.onPageStarted(EPWebView.this, url);
					// A true result only skips the handling below; nothing here stops the WebView
					// from loading the page.
					if (isCancel) {
						return;
					}
				}
				if (url.toLowerCase().startsWith(LOGIN_URL.toLowerCase())) {
					String redirecturl = URLRequest(url).get("redirecturl");
					login(url, redirecturl);
				}
				if (isMatchScheme(url)) {
					// 已跳转到本地页面
				} else if (url.toLowerCase().startsWith(STARTBUY_URL.toLowerCase())) {
					if (webviewListener != null) {
						Map<String, String> paraMap = URLRequest(url);
						webviewListener.onCityChange(paraMap.get("citycode"), paraMap.get("cityname"));
					}
				} else if (url.startsWith(PAY_URL)) {
					String jsurl = "javascript:" + "window.jsInterface.callPay(getPayInfoForBitautoApp());";
					mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
				} else if (url.startsWith(SHARE_URL)) {
					String jsurl = "javascript:" + "window.jsInterface.callShare(getYiChe_HMC_ShareInfo());";
					mHandler.sendMessage(mHandler.obtainMessage(1, jsurl));
				}else if (url.startsWith(CLOSE_URL)) {
					// 关闭当前webview
					if (webviewListener != null) {
						webviewListener.onClose(EPWebView.this );
					}
				
			    }  else {
					String s = url.replace("ep:", "http:");
					if (s.toLowerCase().startsWith("tel:")) {
						postCall(s);
					} else if(s.contains(UPLOADFILE_URL)){
						// 获得上传文件的id
						postUploadFile(s);
				    } else{
						// Starting a normal page resets the error flag, so the onPageFinished that
						// follows can hide the reload panel.
						isLoading = true;
						isError = false;
						super.onPageStarted(view, s, favicon);						
					}
				}
			}
		}
		
		

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.i("EPWebView.onReceivedError", "@@ ##onReceivedError failingUrl="+failingUrl);
		
			try {
				mWebView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				reloadView.setVisibility(View.VISIBLE);
				reloadView.setTag(failingUrl);
				isError = true;
				
			} catch (Exception e) {
				
				Logger.e("EPWebView.onReceivedError", e.toString());
				
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		};

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// History changes, including those without a full page load, also inject the bridge.
			addJavascriptInterface();
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	/**
	 * 启动拍照或本地图片
	 * 
	 * @param url
	 *            上传文件的Url
	 */
	private void postUploadFile(String url) {
		// Takes everything after the last "?id=": ".../startuploadfile?id=42" gives "42". Without
		// "?id=", lastIndexOf gives -1, so the substring starts at index 3. A null or empty url,
		// as from openFileChooser, gives "".
		if(!TextUtils.isEmpty(url)){
			uploadFileId = url.substring(url.lastIndexOf("?id=") + 4);
		} else {
			uploadFileId = "";
		}
		
		if (context.get() != null) {
			// The context must be an Activity, since it is cast for startActivityForResult; the
			// result comes back with RequestCode_UploadFile.
			Intent intent = new Intent(context.get(), SelectPictureActivity.class);
			((Activity) context.get()).startActivityForResult(intent, RequestCode_UploadFile);
		}
	}

	/**
	 * Copies every query parameter into intent extras, then starts the activity SchemeConfig names
	 * for the URL. Returns true only when a launch was made; any exception returns false.
	 */
	private boolean isMatchScheme(String url) {
		boolean isOk = false;
		try {

			Uri uri = Uri.parse(url);
			Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
			Intent intent = new Intent();
			if (pKeys != null) {
				for (String param : pKeys) {
					intent.putExtra(param, uri.getQueryParameter(param));
				}
			}
			String className = SchemeConfig.matchActivity(url);
			if (!TextUtils.isEmpty(className) ) {
				if(context == null){
					isOk = false;
				} else {
					intent.setClassName(context.get(), className);
					context.get().startActivity(intent);				
					isOk =  true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOk =   false;
		}
		return isOk;
	}

	/**
	 * 截取URL中"?"后面的参数部分(转为小写)，没有参数时返回null
	 */
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String strURL1 = strURL.trim().toLowerCase();
		String[] arrSplit = strURL1.split("[?]");
		if (strURL1.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
			strAllParam = arrSplit[1];
		}

		return strAllParam;
	}

	/**
	 * 解析出URL请求的参数，相同Key时后出现的值覆盖前面的值
	 * 
	 * @param URL
	 * @return 返回类型：HashMap
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = TruncateUrlPage(URL);

		if (strUrlParam == null) {
			return mapRequest;
		}
		// 每个键值为一组
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				if (arrSplitEqual[0] != "") {
					// 只有参数没有值，值记为空
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}

	/**
	 * The host activity reads this and the upload id when the picture selection returns, and
	 * answers the pending callback.
	 */
	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public String getUploadFileId() {
		return uploadFileId;
	}

	public void setUploadFileId(String uploadFileId) {
		this.uploadFileId = uploadFileId;
	}

	/**
	 * Its methods are called directly from onJsPrompt, so they run on the thread that delivers
	 * WebChromeClient callbacks.
	 */
	protected class JavascriptInterface {

		@android.webkit.JavascriptInterface
		public void callPay(String ret) {
			if (webviewListener != null) {

				try {
					JSONObject jsonObject = new JSONObject(ret);
					webviewListener.onPay(jsonObject, EPWebView.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@android.webkit.JavascriptInterface
		public void callShare(String ret) {
			// Hides the progress bar, since share pages are stopped as soon as they load.
			mProgressBar.setVisibility(View.GONE);
			if (webviewListener != null) {
				JSONObject json;
				try {
					json = new JSONObject(ret);
					String title = json.optString("Title");
					String content = json.optString("Content");
					String iconURL = json.optString("IconURL");
					String linkURL = json.optString("LinkURL");
					// Each field is decoded on its own; a failed decode leaves that field raw and
					// does not block the others.
					try {
						iconURL = URLDecoder.decode(iconURL,"UTF-8");
					} catch (Exception e) {
					}
					try {
						linkURL = URLDecoder.decode(linkURL,"UTF-8");
					} catch (Exception e) {
					}
					try {
						title = URLDecoder.decode(title,"UTF-8");
					} catch (Exception e) {
					}
					try {
						content = URLDecoder.decode(content,"UTF-8");
					} catch (Exception e) {
					}
					webviewListener.onShare(EPWebView.this,  title,  content,iconURL,linkURL); 
					
				} catch (Exception e) {
				  Logger.e("JavascriptInterface.callShare", e.toString());
				}
			}
		}

		@android.webkit.JavascriptInterface
		public void onValueResult(String ret, String tag) {
			if(webviewListener != null){
			webviewListener.onValueResult(ret, tag);
			}
		}

		@android.webkit.JavascriptInterface
		public void onTitleBarControl(String title, String customInfo) {
			if (webviewListener != null) {
				String btntitle = "";
				String btnurl = "";
				String btntype = "1";
				String showshare = "0";
				if (!TextUtils.isEmpty(customInfo)) {
					String[] array1 = customInfo.split(";");
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < array1.length; i++) {
						String[] array2 = array1[i].split("=", 2);
						if (array2.length == 2)
							map.put(array2[0].trim(), array2[1].trim());
					}
					if (map.containsKey("Title"))
						btntitle = map.get("Title").trim();
					if (map.containsKey("Url"))
						btnurl = map.get("Url").trim();
					if (map.containsKey("Type"))
						btntype = map.get("Type").trim();
					if (map.containsKey("ShowShare"))
						showshare = map.get("ShowShare").trim();
				}
				if (title != null)
					title = title.trim();
				try {
					btnurl = URLDecoder.decode(btnurl, "UTF-8");
				} catch (Exception e) {
				}
				Logger.i("EPWebView.onTitleBarControl", "@@ 页面标题按钮事件解析 title=" + title + ",btnTitle=" + btntitle + ",btnUrl="
						+ btnurl + " ,btnType=" + btntype + ",showShare" + showshare);
				webviewListener.onTitleBarControl(EPWebView.this, title, btntitle, btnurl, Integer
						.valueOf(btntype), Integer.valueOf(showshare));
			}
		}

		
	}
	 

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * 向页面注入window.jsInterface对象，通过prompt把调用转发给客户端
	 */
	public void addJavascriptInterface() {
		// Defines window.jsInterface only when it is missing, so repeat injection keeps the
		// existing object. Each method wraps its arguments as an "epjs:" JSON prompt for
		// onJsPrompt to decode.
		StringBuilder url = new StringBuilder("javascript:(function JsAddJavascriptInterface_(){");
		url.append("if (typeof(window.jsInterface)!='undefined') {")
				.append("} else {")
				.append("\twindow.jsInterface = {")
				.append("\t\tcallPay:function(ret) {")
				.append("\t\t\treturn prompt('epjs:'+ JSON.stringify({obj:'jsInterface',func:'callPay',args:[ret]}));")
				.append("\t\t},")
				.append("\t\tcallShare:function(ret) {")
				.append("\t\t\treturn prompt('epjs:'+ JSON.stringify({obj:'jsInterface',func:'callShare',args:[ret]}));")
				.append("\t\t},")
				.append("\t\tonValueResult:function(ret,tag) {")
				.append("\t\t\tprompt('epjs:'+JSON.stringify({obj:'jsInterface',func:'onValueResult',args:[ret,tag]}));")
				.append("\t\t},")
				.append("\t\tonTitleBarControl:function(title,customInfo) {")
				.append("\t\t\tprompt('epjs:'+JSON.stringify({obj:'jsInterface',func:'onTitleBarControl',args:[title,customInfo]}));")
				.append("\t\t}")
				.append("\t};")
				.append("}")
				.append("}")
				.append(")()");
		mHandler.sendMessage(mHandler.obtainMessage(1, url.toString()));
	}

    /**
     * Created while the view is being constructed, so it is bound to that thread's looper. Only
     * what = 1 is handled, and messages that arrive after onDetachedFromWindow sets mWebView to
     * null are dropped.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what == 1 && mWebView != null){
				 String url = (String) msg.obj;
				 // javascript: strings pass the whitelist and get no version parameter, so they
				 // reach the WebView unchanged.
				 loadUrlWithoutCookie(url,false);
			 }
		}
    };
    	
	public boolean isEnableCache() {
		return isEnableCache;
	}

	/**
	 * 是否启动缓存机制
	 * 
	 * @param isEnableCache
	 */
	public void setEnableCache(boolean isEnableCache) {
		this.isEnableCache = isEnableCache;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setConfigCallback(null);
		
		try {

			if (mWebView != null) {
				mWebView.setDownloadListener(null);
				mWebView.setWebViewClient(null);
				mWebView.setWebChromeClient(null);
				mWebView.setOnLongClickListener(null);
				
				
				((ViewGroup )view) .removeView(mWebView);
				
				mWebView.removeAllViews();
				 
					try {
						// Not available on every platform version; failures are ignored.
						mWebView.freeMemory(); 
					} catch (Exception e) {
					}
				 
				
				
				mWebView.destroy();
	            mWebView = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}


	/**
	 * 检测事件ID
	 */
	private void checkEventId(String urlString){
		// getQueryParameter decodes the value and throws for opaque addresses such as "tel:…"; the
		// catch turns that into no event.
		try {
			Uri uri = Uri.parse(urlString);
			String eventId = uri.getQueryParameter("c_eventid");
			if(!TextUtils.isEmpty(eventId) && webviewListener != null){
				webviewListener.onEvent(EPWebView.this, eventId);
			}
		} catch (Exception ep) {
			ep.printStackTrace();
		}
	}
	
	/**
	 * Walks core, then browser frame, then the static config callback by reflection, and sets its
	 * window manager when the callback exists. On platform versions without these fields, the
	 * first lookup throws and the call does nothing.
	 */
	public void  setConfigCallback(WindowManager  callback){
		try {
			Field field= WebView.class.getDeclaredField("mWebViewCore");

			field= field.getType().getDeclaredField("mBrowserFrame");

			field= field.getType().getDeclaredField("sConfigCallback");

			field.setAccessible(true);
			
			Object obj=field.get(null);

			if(obj!=null){
			    field = field.getType().getDeclaredField("mWindowManager");
			    field.setAccessible(true);
			    field.set(obj, callback);    
			}
		} catch (Exception e) {
			
		}

		
	}
	
}
