/*
 * Builds the settings screen, whose rows and actions depend on the "isLogin" preference. The flag
 * is read in onCreateView and again in onRefresh. initView shows or hides the user, login, logout
 * and points-mall rows, fills the city, hotline and version texts, and when logged in starts a GET
 * for user info whose callback sets the coupon badge. onClick first handles rows whose action
 * depends on login state, then rows that behave the same either way. Login results and logout both
 * end in onRefresh, which rebuilds the screen from preferences, while EventBus city changes update
 * only the city text.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.VersionUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.AboutActivity;
import com.talnezo.consultant.activity.CityChooseActivity;
import com.talnezo.consultant.activity.FeedbackActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 设置Fragment
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment {

	public Context mContext;// 上下文

	private View view;

	private String orderId;// 订单号

	@ViewComponent(clickEventSource = true)
	private RelativeLayout agreement_layout, coupon_layout,// 服务协议，优惠券
			buycity_layout,// 购车城市
			feedback_layout,// 意见反馈
			score_layout,// 给应用打分
			about_layout,// 关于
			newVersion_layout,//发现新版本
			jifen_layout,//积分商城
			tologin_row;

	@ViewComponent(clickEventSource = true)
	private TextView newVersionText_textView;

	@ViewComponent(clickEventSource = true)
	private TextView phone_textView;// 客服电话
	
	@ViewComponent(clickEventSource = true)
	private Button logout_button;// 退出登录

	private RelativeLayout username_row;
	private View  line_jifen;
	private TextView username_textView,userphone_textView;
	
	/**
	 * Built once in the constructor and reused for every request; it only touches
	 * tv_setting_coupon when a response arrives.
	 */
	private RESTCallBack<JSONObject> loadUserInfoCallBack;

	private TextView buycity_textView;// 购车城市

	/**
	 * Cached copy of the "isLogin" preference that onClick and loadUserInfo rely on, so it must be
	 * re-read through onRefresh after the login state changes.
	 */
	private boolean isLogin = false;// 区分登录和未登录状态

	private String jifenH5UrlStr;
	
	private TextView tv_setting_coupon;

	public SettingFragment() {
		loadUserInfoCallBack = new RESTCallBack<JSONObject>() {
			public void onSuccess(JSONObject responseInfo) {
				if (responseInfo != null) {
					String UserId = responseInfo.optString("UserId", "");
					String UserName = responseInfo.optString("UserName", "");
					String Mobile = responseInfo.optString("Mobile", "");
					String GiftPackageCount = responseInfo.optString("GiftPackageCount", "");
					String CouponCount = responseInfo.optString("CouponCount", "");
					String CollectionCount = responseInfo.optString("CollectionCount", "");
					// Only CouponCount changes the screen: a count such as "3" shows the badge
					// with "3", while "0", a negative value, an empty value or a missing key hides
					// it; a null response leaves the badge unchanged.
					if (!TextUtils.isEmpty(CouponCount)) {
						int temp = Tool.paserInt(CouponCount);
						if (temp > 0) {
							tv_setting_coupon.setVisibility(View.VISIBLE);
							tv_setting_coupon.setText(CouponCount);
						} else {
							tv_setting_coupon.setVisibility(View.GONE);
						}
					}else{
						tv_setting_coupon.setVisibility(View.GONE);
					}
				}
			}

			// Both failure paths log the message and show it as a toast, leaving the coupon badge
			// as it was.
			@Override
			public void onFailure(Exception error, String msg) {
				Logger.e("loadUserInfoCallBack.onFailure", msg);
				PopupUtil.showToast(SettingFragment.this.getContext(), msg);
			}

			@Override
			public void onResultError(int errorCode, String errorMsg) {
				Logger.e("loadUserInfoCallBack.onResultError", errorMsg);
				PopupUtil.showToast(SettingFragment.this.getContext(), errorMsg);
			}
		};
	}

	public SettingFragment(Context mContext) {
		this();
		this.mContext = mContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This registration pairs with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		isLogin = PreferenceTool.get("isLogin", false);
		view = inflater.inflate(R.layout.setting_frag, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		// The points-mall URL comes from the "Menu_Score" config entry; when it is empty the row
		// and its divider are hidden, so jifen_layout is only tappable while jifenH5UrlStr has a
		// value.
		jifenH5UrlStr = ConfigUtil.getConfig(MaiCheApplication.mApp,
				"Menu_Score", 
				ConsultantImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
		if(TextUtils.isEmpty(jifenH5UrlStr)){
			line_jifen.setVisibility(View.GONE);
			jifen_layout.setVisibility(View.GONE);
		}else{
			line_jifen.setVisibility(View.VISIBLE);
			jifen_layout.setVisibility(View.VISIBLE);
		}
		if(isLogin){
			username_row.setVisibility(View.VISIBLE);
			tologin_row.setVisibility(View.GONE);
			logout_button.setVisibility(View.VISIBLE);
			String username = PreferenceTool.get("UserName", "");
			String phone = PreferenceTool.get("UserPhone", "");
			// Numbers of 11 or more characters keep the first three characters and everything from
			// index 7, so "12345678901" becomes "123****8901"; shorter numbers are shown unmasked.
			if(phone.length() > 0){
				// 隐藏手机号中间四位
				if(phone.length() >= 11){
					String temp = phone.substring(0, 3);
					temp += "****";
					temp += phone.substring(7);
					phone = temp;
				}
			}
			username_textView.setText(username);
			userphone_textView.setText(phone);
			// The request is sent only from the logged-in branch, so a logged-out screen never
			// fetches the coupon count.
			loadUserInfo();
		}else{
			username_row.setVisibility(View.GONE);
			tologin_row.setVisibility(View.VISIBLE);
			logout_button.setVisibility(View.GONE);
			username_textView.setText("");
			userphone_textView.setText("");
			// When logged out, no user-info request is sent, so the badge has to be hidden here.
			tv_setting_coupon.setVisibility(View.GONE);
		}
		String cityname = PreferenceTool.get("CITY_NAME", "");
		buycity_textView.setText(cityname);
		// The phone_textView click later dials whatever text this line sets.
		phone_textView.setText(Tool.getServicePhone(getMaiCheActivity()));
		newVersionText_textView.setText(PreferenceTool.get("newVersion_info", ""));
	}
	
	public void onClick(View v) {
		if (Tool.isFastDoubleClick())
			return;
		// When logged in, the coupon row opens its web page and the points-mall row opens the
		// configured URI. When logged out, the same rows open LoginActivity for request 1, and
		// onActivityResult then calls onRefresh.
		if(isLogin){
			switch (v.getId()) {
			case R.id.coupon_layout:// 优惠券
				Intent intent = new Intent(getMaiCheActivity(), WebViewActivity.class);
				intent.putExtra("titleText", getResources().getString(R.string.setting_coupon));
				intent.putExtra("url", "http://h5.carshop.example/redirect.aspx?url=http%3a%2f%2fi.m.carshop.example%2fcoupon%2fcouponlist.aspx%3fsource%3dapp");
				startActivity(intent);
				StatisticalCollection.onEvent(MaiCheApplication.mApp, 
						"more_click_mycoupon", null, 
						CalnenixDC.WTEventType.Click, SettingFragment.class.getSimpleName());
				break;
			case R.id.jifen_layout://积分商城
				Tool.showActivityByURI(getMaiCheActivity(), jifenH5UrlStr);
				break;
			default:
				break;
			}
		}else{
			switch (v.getId()) {
			case R.id.coupon_layout:// 优惠券     
			case R.id.jifen_layout:// 积分商城
				Intent intent = new Intent(getMaiCheActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.tologin_row:// 点击登录界面
				Intent intent1 = new Intent(getMaiCheActivity(), LoginActivity.class);
				intent1.putExtra("onlyLogin", true);
				intent1.putExtra("fromPage", 2);
				intent1.putExtra("fromMain", false);
				startActivityForResult(intent1, 1);
				break;
			default:
				break;
			}
		}
		// This second switch runs for every click regardless of login state, and ids handled above
		// fall to default here.
		switch (v.getId()) {
			case R.id.logout_button:// 退出登录
				// On success the screen is rebuilt from preferences and "logou_Event" is posted on
				// EventBus with an empty string.
				boolean b = Tool.logout(getMaiCheActivity());
				if(b){
					onRefresh();
					EventBus.getDefault().post("", "logou_Event");
					Toast.makeText(getMaiCheActivity(), "退出登录成功！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getMaiCheActivity(), "操作失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.buycity_layout:// 购车城市
				Intent intent = new Intent(getMaiCheActivity(), CityChooseActivity.class);
				intent.putExtra("IS_SHOW_BACK", "1");
				intent.putExtra("isShowOther", false);
				startActivity(intent);
				break;
			case R.id.about_layout:// 关于
				Intent intent1 = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent1);
				break;
			case R.id.agreement_layout:// 服务协议
				Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
				intent2.putExtra("titleText", getResources().getString(R.string.agreement));
				intent2.putExtra("url", "http://h5.carshop.example/adviser/Agreement.aspx");
				startActivity(intent2);
				break;
			case R.id.feedback_layout:// 用户反馈
				Intent intent3 = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent3);
				break;
			case R.id.score_layout:// 去应用市场打分
				// The store page is looked up by this app's package name.
				Uri uri = Uri.parse("market://details?id=" + getMaiCheActivity().getPackageName());
				Intent intent4 = new Intent(Intent.ACTION_VIEW, uri);
				intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent4);
				} catch (ActivityNotFoundException e) {
					// no app store on the device: the tap opens nothing
				}
				break;
			case R.id.newVersion_layout:
			case R.id.newVersionText_textView:
				VersionUtil.getVersion(getMaiCheActivity(), true,
						"http://api.carshop.example/Adviser/GetVersionInfo");
				break;
			case R.id.phone_textView:// 客服电话
				// The number is read from the text view at tap time, so it is whatever initView
				// last wrote there. The confirm button passes it to Tool.postCall, and the other
				// button only closes the dialog.
				final String phone = phone_textView.getText().toString();
				PopupUtil.createConfirmDialog(getMaiCheActivity(), "",
						"使用本手机拨打\n" + phone,
						Tool.getString(R.string.callWithoutSMSLeft),
						new DialogInterface.OnClickListener() {

				                     @Override
				                     public void onClick(DialogInterface arg0, int arg1) {
				                     arg0.cancel();
				                     arg0.dismiss();
				                     }
				                     },
						Tool.getString(R.string.callWithoutSMSRight),
						new DialogInterface.OnClickListener() {

				                     @Override
				                     public void onClick(DialogInterface arg0, int arg1) {

				                     Tool.postCall(
				                     SettingFragment.this.getContext(), phone, false);
				                     arg0.cancel();
				                     arg0.dismiss();
				                     }
				                     });
				break;
			default:
				break;
		}
	}

	@Override
	public void setOrder(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		isLogin = PreferenceTool.get("isLogin", false);
		initView();
	}
	/**
	 * Only the city text changes here; the rest of the screen is not rebuilt.
	 */
	@Subscriber(tag = "cityChange_Event")
	private void cityChangeBySubscribe(String str){
		String cityname = PreferenceTool.get("CITY_NAME", "");
		buycity_textView.setText(cityname);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, re-reads the login state and rebuilds the
		// screen, which covers both login paths started from onClick.
		if (resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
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
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	/**
	 * 加载顾问信息
	 */
	private void loadUserInfo() {
		// The login check is repeated so that a call made while logged out sends nothing.
		if(isLogin){
			RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(getMaiCheActivity(),
					loadUserInfoCallBack);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			// The only query parameter is the client version from Tool.getVersionCode.
			params.put("ClientVer", Tool.getVersionCode());
			http.doSend("http://api.carshop.example/Adviser/Users/GetUserInfo", params,
					RESTHttp.HttpMethod.GET, true);
		}
	}
}
