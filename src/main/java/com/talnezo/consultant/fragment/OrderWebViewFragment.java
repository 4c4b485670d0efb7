/*
 * Shows one web page inside a pull-to-refresh web view, under a title and an optional right-hand
 * button. setParams stores the URL, title and button flag, and onRefresh loads them.
 * onActivityCreated wires the web view, the pull gesture and EventBus, then calls onRefresh
 * itself, so values stored earlier still get loaded. Pages call back through
 * OnWebViewListenerImpl, which starts the login, new-window, share and pay flows. onActivityResult
 * then acts by request code, using the redirect URL saved at login time, and the EventBus tags
 * "reloadAdviserInfo" and "cityChange_Event" both reload the current page.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshEPWebView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.CreateActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.ShareActivity;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.utils.PayUtils;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 订单 web ui 的Fragment
 * 
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class OrderWebViewFragment extends BaseFragment implements Refreshable {
	private TextView title_textView;

	@ViewComponent(clickEventSource = true)
	private ImageButton right_imageButton;

	private EPWebView content_webView;

	public Context mContext;

	private View view;
	private LayoutInflater inflater;

	private PullToRefreshEPWebView pullToRefreshScrollView;

	private boolean isRefreshable;

	private String url;
	private String titleText;
	private boolean showRight;
	/**
	 * Saved by onLogin and loaded in onActivityResult for request code 1, but only if the
	 * "isLogin" preference is then true.
	 */
	private String redirectURL;// 登录跳转页面

	public OrderWebViewFragment() {
		super();
	}

	public OrderWebViewFragment(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
		// content_webView is taken from the pull-to-refresh wrapper rather than the layout, and
		// onRefresh, getWebView and onActivityResult all use this reference.
		content_webView = pullToRefreshScrollView.getRefreshableView();
		content_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
		// showRight only counts if it was set before this point; a later setParams call stores the
		// flag but does not change the button.
		if (showRight) {
			right_imageButton.setVisibility(View.VISIBLE);
		} else {
			right_imageButton.setVisibility(View.GONE);
		}
		// Only a value given to setRefreshable before this point decides whether the pull gesture
		// is enabled.
		if (isRefreshable) {
			pullToRefreshScrollView
					.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<EPWebView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<EPWebView> refreshView) {
						OrderWebViewFragment.this.onRefresh();
						// onRefreshComplete runs right after the load is started, so the pull
						// indicator closes without waiting for the page to finish.
						pullToRefreshScrollView.onRefreshComplete();
					}
				});
		// 加载页面
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_orderwebview, container, false);
		return view;
	}

	/**
	 * 设置参数，并加载web页面
	 */
	public void setParams(String url, String titleText, boolean showRight) {
		this.url = url;
		this.titleText = titleText;
		this.showRight = showRight;
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Nothing loads while url is empty or title_textView is still null; in that case the call
		// only leaves the stored values for a later onRefresh.
		if (!TextUtils.isEmpty(url) && title_textView != null) {
			title_textView.setText(titleText);
			content_webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// A second tap that Tool.isFastDoubleClick reports as too soon after the first is dropped.
		if (Tool.isFastDoubleClick())
			return;
		if (v == right_imageButton) {
			Intent intent = new Intent(getMaiCheActivity(), CreateActivity.class);
			startActivity(intent);
		}
	}

	private void toFragment(BaseFragment fragment) {
		fragment.setPrevious(this);
		if (getMaiCheActivity() != null)
			fragment.show(getMaiCheActivity(), R.id.mainframe);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is keyed by the full class name, and onPause ends the same key.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Request code 5000 comes from popNewWin and 1 from onLogin; no code is handled unless
			// the result is RESULT_OK.
			if (requestCode == 5000) {
				// 新窗口关闭后刷新一下页面
				content_webView.refresh();
			} else if (requestCode == 1) {
				// 登录，回调
				boolean isLogin = PreferenceTool.get("isLogin", false);
				if (isLogin) {
					content_webView.loadUrl(redirectURL);
				}
			} else {
				// Any other OK result discards the current web view: layout_main is emptied, a new
				// EPWebView filling it becomes content_webView, and onRefresh loads url into it.
				RelativeLayout layout_main = (RelativeLayout) view
						.findViewById(R.id.layout_main);
				layout_main.removeAllViews();
				content_webView = new EPWebView(getMaiCheActivity());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				layout_main.addView(content_webView, params);
				onRefresh();
			}
		}
	}

	public EPWebView getWebView() {
		return content_webView;
	}

	@Override
	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	@Override
	public boolean isRefreshable() {
		return isRefreshable;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	/**
	 * 顾问具体信息加载
	 */
	@Subscriber(tag = "reloadAdviserInfo")
	public void loadServerAdviserInfoBySubscribe(String str) {
		onRefresh();
	}

	/**
	 * 切换城市，重新加载WEB页面
	 */
	@Subscriber(tag = "cityChange_Event")
	public void onCityChangeSubscribe(String str) {
		onRefresh();
	}

	/**
	 * Receives callbacks from pages in content_webView; the methods with empty bodies ignore their
	 * callback.
	 */
	class OnWebViewListenerImpl implements OnWebViewListener {

		@Override
		public boolean onPageStarted(EPWebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(EPWebView view, String url) {

		}

		@Override
		public void onLogin(EPWebView view, String redirectUrl) {
			// Kept in the outer field so that onActivityResult can open this page once
			// LoginActivity returns with request code 1.
			redirectURL = redirectUrl;
			Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
			intent.putExtra("onlyLogin", true);
			intent.putExtra("fromPage", 3);
			startActivityForResult(intent, 1);
		}

		@Override
		public void onTitleBarControl(EPWebView view, String title,
				String btnTitle, String btnUrl, int btnType, int showShare) {

		}

		@Override
		public void onCityChange(String cityCode, String cityName) {

		}

		@Override
		public void popNewWin(String url, String title, boolean closedIsRef) {
			Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
			// The fragment's own title is the default, and a non-empty page title overwrites it
			// under the same key below.
			intent.putExtra("titleText", titleText);
			intent.putExtra("url", url);
			// closedIsRef is passed to WebViewActivity as "ISREF"; when that activity returns
			// RESULT_OK for request 5000, this page is refreshed.
			intent.putExtra("ISREF", closedIsRef);
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("titleText", title);
			}
			startActivityForResult(intent, 5000);
		}

		@Override
		public void onPay(JSONObject payJson, EPWebView webview) {
			PayUtils util = new PayUtils(getMaiCheActivity(), webview);
			util.doPay(payJson);
		}

		@Override
		public void onShare(EPWebView view, String title, String content,
				String iconURL, String linkURL) {
			Intent intent = new Intent(getMaiCheActivity(), ShareActivity.class);
			intent.putExtra("Content", content);
			intent.putExtra("IconURL", iconURL);
			intent.putExtra("LinkURL", linkURL);
			intent.putExtra("Title", title);
			startActivity(intent);
		}

		@Override
		public void onClose(EPWebView view) {
		}

		@Override
		public void onValueResult(String value, String tag) {
		}

		@Override
		public void onEvent(EPWebView view, String eventId) {
			// Page events are forwarded to statistics as the Event type, tagged with this
			// fragment's simple class name.
			StatisticalCollection.onEvent(getMaiCheActivity(), eventId, null,
					CalnenixDC.WTEventType.Event, OrderWebViewFragment.class
							.getSimpleName());
		}
	}

}
