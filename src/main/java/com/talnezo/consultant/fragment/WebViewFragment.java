/*
 * Hosts an EPWebView page with its own title bar, and can also show or hide a title bar owned by
 * the host. setParams must come first: it stores the URL and title settings, and onRefresh applies
 * them and loads the page. Page callbacks arrive through OnWebViewListenerImpl. Title-bar requests
 * are posted to handler and applied by changeTitleBar. Share, pay, login and new-window requests
 * open other screens, and their results come back through onActivityResult. dimiss restores the
 * host bar to the visibility recorded in setParams.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.ShareActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.bean.TitleBarControlBean;
import com.talnezo.consultant.utils.PayUtils;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC.WTEventType;

import org.json.JSONObject;

@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment implements Refreshable{
	
	/**
	 * This field can be replaced by a new instance in onActivityResult; getWebView returns
	 * whichever one is current.
	 */
	private EPWebView content_webView;

	private Button coBackBtn;

	public Context mContext;
	
	private PullToRefreshScrollView pullToRefreshScrollView;
	
	private String url;
	private LinearLayout leftBtn_layout;
	private LinearLayout rightBtn_layout;
	private String titleText;
	// 是否显示标题栏
	private boolean showTitleLayout;
	
	private RelativeLayout title_layout;
	private TextView title_textView;

	/**
	 * parent_right_button lives in the host's title bar and is only looked up by the two-argument
	 * setParams.
	 */
	private Button right_button,parent_right_button,close_button;
	
	// 是否可以返回上一次页面
	private boolean canGoBack;
	
	private boolean showParentTitleLayout;
	// 初始父亲级别的标题栏状态
	private int initParentTitleLayoutState;

	private View view;
	private View parentTitleLayout;
	private LayoutInflater inflater;
	private boolean isRefreshable;
	
	public WebViewFragment(Context context) {
		this.mContext = context;

	}

	public WebViewFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		content_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
		
		if(isRefreshable){
			pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
		}else{
			pullToRefreshScrollView.setMode(Mode.DISABLED);
		}
		// The pull indicator is completed right after onRefresh starts the load, without waiting
		// for the page to finish.
		pullToRefreshScrollView
		.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				WebViewFragment.this.onRefresh();
				pullToRefreshScrollView.onRefreshComplete();
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_webview, container, false);
		
		return view;
	}
	
	/**
	 * 
	 * @param url
	 * @param titleText
	 * @param parentTitleLayout
	 *            父标题栏
	 */
	public void setParams(String url, String titleText,
			View parentTitleLayout) {
		// With this form, the fragment's own bar is shown and the host bar is hidden on refresh.
		// parentTitleLayout may be null here, and then the host bar is left alone.
		this.url = url;
		this.showTitleLayout = true;
		this.titleText = titleText;
		this.parentTitleLayout = parentTitleLayout;
		this.showParentTitleLayout = false;
		if(parentTitleLayout != null){
			initParentTitleLayoutState = this.parentTitleLayout
					.getVisibility();
		}
	}

	public void setParams(String url, View parentTitleLayout) {
		this.url = url;
		this.showTitleLayout = false;
		this.titleText = "";
		this.parentTitleLayout = parentTitleLayout;
		this.showParentTitleLayout = true;
		// Unlike the three-argument form, this dereferences parentTitleLayout directly, so it must
		// not be null.
		parent_right_button = (Button) parentTitleLayout.findViewById(R.id.right_button);
		initParentTitleLayoutState = this.parentTitleLayout
				.getVisibility();
	}

	@Override
	public void onRefresh() {
		if (showTitleLayout) {
			title_layout.setVisibility(View.VISIBLE);
		} else {
			title_layout.setVisibility(View.GONE);
		}
		title_textView.setText(titleText);
		if(parentTitleLayout != null){
			// setParams recorded the parent bar's visibility before any refresh changes it, so
			// dimiss() can put it back after any number of refreshes.
			if (showParentTitleLayout) {
				parentTitleLayout.setVisibility(View.VISIBLE);
			} else {
				parentTitleLayout.setVisibility(View.GONE);
			}
		}
		
		// Cookies are cleared before every load, so each refresh, including one from
		// pull-to-refresh, starts the page without earlier cookies.
		content_webView.clearCookies();
		content_webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (!Tool.isFastDoubleClick()) {
			if (v == coBackBtn) {
				// canGoBack is only updated in changeTitleBar, so it reflects history as of the
				// last onTitleBarControl callback. When it is false, the back button closes the
				// fragment.
				if (canGoBack) {
					content_webView.getWebView().goBack();
				} else {
					dimiss();
				}
			} else if (v == close_button) {
				// Ends the whole host activity with RESULT_OK, not just this fragment.
				getMaiCheActivity().setResult(Activity.RESULT_OK);
				getMaiCheActivity().finish();
			}
		}
	}

	private void toFragment(BaseFragment fragment) {
		fragment.setPrevious(WebViewFragment.this);
		// The previous fragment is linked even when no activity is attached, but showing in
		// R.id.mainframe only happens with an activity.
		if (getMaiCheActivity() != null) {
			fragment.show(getMaiCheActivity(), R.id.mainframe);
		}
	}

	@Override
	public void dimiss() {
		// Puts back the host bar's visibility from setParams, and only writes it when it differs.
		if(parentTitleLayout != null && initParentTitleLayoutState != parentTitleLayout.getVisibility()){
			parentTitleLayout.setVisibility(initParentTitleLayoutState);
		}
		// In host-bar mode, the right button lent to the page is hidden again when leaving.
		if(!showTitleLayout && parent_right_button != null ){
			parent_right_button.setVisibility(View.GONE);
		}
		if (title_layout.getVisibility() == view.VISIBLE) {
			title_layout.setVisibility(View.GONE);
		}
		super.dimiss();
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
	}
	
	private boolean IsMenuIgnoredView = true; //默认是true
	
	public void setIsMenuIgnoredView(boolean vaule) {
		IsMenuIgnoredView = vaule;
	}
	
	@Override
	public void onResume() {

		super.onResume();

		StatisticalCollection.onFragmentStart(this.getClass().getName());

	}
	@Override
	public void onPause() {

		super.onPause();
		
		StatisticalCollection.onFragmentEnd(this.getClass().getName());

	}
	
	private String redirectURL;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5000 comes from popNewWin and refreshes the page. Request 1 comes from onLogin
		// and loads redirectURL only if the "isLogin" preference is true. Any other OK result
		// rebuilds the web view inside layout_main and reloads url through onRefresh.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5000) {
				content_webView.refresh();
			}else if(requestCode == 1){
				if(PreferenceTool.get("isLogin", false)){ // 重新登录回来处理
					System.out.println("@@ 哈哈 redirectURL="+redirectURL);
					content_webView.loadUrl(redirectURL);
				}
			}else{
				RelativeLayout layout_main=(RelativeLayout) view.findViewById(R.id.layout_main);
				layout_main.removeAllViews();
				content_webView=new EPWebView(this.getMaiCheActivity());
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				layout_main.addView(content_webView, params);
				onRefresh();
				
			}		
		}
	}
	

	public EPWebView getWebView() {
		return content_webView;
	}
	
	class OnWebViewListenerImpl implements OnWebViewListener {

		@Override
		public boolean onPageStarted(EPWebView webView, String url) {

			return false;
		}

		@Override
		public void onPageFinished(EPWebView webView, String url) {


		}

		@Override
		public void onShare(EPWebView webView, String title,
				String description, String iconURL, String linkURL) {

			// Passes the page's share data to ShareActivity under the keys "Content", "IconURL",
			// "LinkURL" and "Title".
			Intent intent = new Intent(getMaiCheActivity(),
					ShareActivity.class);
			intent.putExtra("Content", description);
			intent.putExtra("IconURL", iconURL);
			intent.putExtra("LinkURL", linkURL);
			intent.putExtra("Title", title);
			startActivity(intent);
		}

		@Override
		public void onPay(JSONObject payParam, EPWebView webView) {
			new PayUtils(getMaiCheActivity(),webView).doPay(payParam);
		}

		@Override
		public void onTitleBarControl(EPWebView webView, String title,
				String btnTitle, String btnUrl, int btnType, int showShare) {
			Logger.i("WebViewFragment.onTitleBarControl","@@ 返回frag onTitleBarControl title="+title+","+btnTitle);
			// Bundles the arguments and posts them as what = 1, so changeTitleBar runs on the
			// handler's looper rather than inside this callback.
			TitleBarControlBean b = new TitleBarControlBean();
			b.webView = webView;
			b.title = title;
			b.btnTitle = btnTitle;
			b.btnUrl = btnUrl;
			b.btnType = btnType;
			b.showShare = showShare;
			Message msg = new Message();
			msg.what = 1;
			msg.obj = b;
			handler.sendMessage(msg);
			
		}

		@Override
		public void onCityChange(String cityCode, String cityName) {


		}

		@Override
		public void onValueResult(String retValue, String tag) {
			System.out.println("@@ 返回onValueResult retValue="+retValue+",tag="+tag);
		}

		@Override
		public void onLogin(EPWebView webView,String redirectUrl) {
			// Stores the page's target so that, once LoginActivity returns OK with request code 1,
			// onActivityResult can load it.
			redirectURL = redirectUrl;
			Intent intent = new Intent(getMaiCheActivity(),
					LoginActivity.class);
			intent.putExtra("onlyLogin", true);
			intent.putExtra("fromPage", 3);
			startActivityForResult(intent,
					1);
		}

		@Override
		public void popNewWin(String url, String title, boolean isRef) {
			Intent intent = new Intent(getMaiCheActivity(),
					WebViewActivity.class);
			// The fragment's title is the default; a non-empty page title is put under the same
			// key afterwards and replaces it.
			intent.putExtra("titleText", titleText);
			intent.putExtra("url", url);
			intent.putExtra("ISREF", isRef);// 实现是判断是否返回刷新
			
			if(!TextUtils.isEmpty(title)){
				intent.putExtra("titleText", title);
			}
			// Request code 5000 makes an OK result refresh this page.
			startActivityForResult(intent, 5000);
		}

		@Override
		public void onClose(EPWebView webView) {


		}

		@Override
		public void onEvent(EPWebView webView, String eventId) {

			StatisticalCollection.onEvent(getMaiCheActivity(), eventId,
					null, WTEventType.Event,
					"WebViewFragment");

		}
		
		
	
	}

	private void changeTitleBar(TitleBarControlBean bean) {
		EPWebView webView = bean.webView;
		String title = bean.title;
		// The close button appears only when the page can go both back and forward.
		boolean canGoBack = webView.getWebView().canGoBack();
		boolean canGoForward = webView.getWebView().canGoForward();
		String btnTitle = bean.btnTitle;
		final String btnUrl = bean.btnUrl;
		final int btnType = bean.btnType;
		int showShare = bean.showShare;

		if(canGoBack && canGoForward){
			close_button.setVisibility(View.VISIBLE);
		}else{
			close_button.setVisibility(View.GONE);
		}
		close_button.invalidate();
		WebViewFragment.this.canGoBack = canGoBack;

		// The same listener is put on the host bar's button when it exists. btnType 1 loads btnUrl
		// in this web view; any other value opens it in a new WebViewActivity.
		if(!TextUtils.isEmpty(btnTitle)){
			right_button.setVisibility(View.VISIBLE);
			right_button.setText(btnTitle);
			if(!showTitleLayout && parent_right_button != null ){
				parent_right_button.setVisibility(View.VISIBLE);
				parent_right_button.setText(btnTitle);
			}
			
			OnClickListener listener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(btnType == 1){ // 网页内打开
						content_webView.loadUrl(btnUrl);
					}else{ // 以WebView方式打开
						Intent intent = new Intent(getMaiCheActivity(),WebViewActivity.class);
						intent.putExtra("url", btnUrl);
						startActivity(intent);
					}
				}
			};
			right_button.setOnClickListener(listener);
			if(parent_right_button != null){
				parent_right_button.setOnClickListener(listener);
			}
		}else{
			right_button.setVisibility(View.GONE);
		}
		
		int leftWidth = 0;
		// measure(0, 0) measures with an unspecified spec, giving each side its natural width. The
		// narrower side is then widened to match, so the title stays centred. For example, left
		// 120 and right 200 sets the left width to 200.
		leftBtn_layout.measure(0, 0);
		leftWidth = leftBtn_layout.getMeasuredWidth();
		
		int rightWidth = 0;
		rightBtn_layout.measure(0, 0);
		rightWidth = rightBtn_layout.getMeasuredWidth();
		
		if(leftWidth > rightWidth){
			ViewGroup.LayoutParams lp = rightBtn_layout.getLayoutParams();
			lp.width = leftWidth;
			rightBtn_layout.setLayoutParams(lp);
		}else if(rightWidth > leftWidth){
			ViewGroup.LayoutParams lp = leftBtn_layout.getLayoutParams();
			lp.width = rightWidth;
			leftBtn_layout.setLayoutParams(lp);			
		}
		
		// An empty title keeps the text set in onRefresh.
		if(!TextUtils.isEmpty(title)){
			title_textView.setText(title);
		}

		leftBtn_layout.setVisibility(View.GONE);
		rightBtn_layout.setVisibility(View.GONE);
		leftBtn_layout.setVisibility(View.VISIBLE);
		rightBtn_layout.setVisibility(View.VISIBLE);
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// Only what == 1 is handled; its obj must be a TitleBarControlBean.
			switch (msg.what) {
			case 1:
				TitleBarControlBean b = (TitleBarControlBean)msg.obj;
				changeTitleBar(b);
				break;

			}
		}
		
		
	};

	@Override
	public void setRefreshable(boolean refreshable) {
		isRefreshable = refreshable;
		
	}

	@Override
	public boolean isRefreshable() {
		return isRefreshable;
	}

}
