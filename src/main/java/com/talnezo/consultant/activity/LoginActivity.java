/*
 * Hosts either the registration fragment or the login fragment in R.id.mainframe, choosing and
 * configuring it from intent extras, and records which page the user came from for analytics. The
 * fragments end the flow through close, which hands callBackTag back to the caller with an OK or
 * cancelled result. Activity results are also forwarded to the social SDK's SSO handler.
 */
package com.talnezo.consultant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnezo.consultant.R;
import com.talnezo.consultant.fragment.CarOrderLoginFragment;
import com.talnezo.consultant.fragment.CarOrderRegisterFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calnenix.mobile.analytics.CalnenixDC;

@SuppressWarnings("deprecation")
public class LoginActivity extends SystemBarTintMaiCheFragmentActivity {

	/**
	 * These fields are filled from intent extras in onCreate; a missing extra gives false, 0 or
	 * null.
	 */
	private boolean onlyLogin = false;
	private int fromPage = 0;
	private boolean isFirstToReg;
	private boolean fromMain;
	private String initPhone;
	private boolean noRegister;
	private String callBackTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		onlyLogin = getIntent().getBooleanExtra("onlyLogin", false);
		fromPage = getIntent().getIntExtra("fromPage", 0);
		isFirstToReg = getIntent().getBooleanExtra("isFirstToReg", false);
		callBackTag = getIntent().getStringExtra("callBackTag");
		fromMain = getIntent().getBooleanExtra("fromMain", false);
		initPhone = getIntent().getStringExtra("initPhone");
		noRegister = getIntent().getBooleanExtra("noRegister", false);
		initViews();
		onTouch();
		initParam();
		// fromPage values 1 to 4 each map to one event name sent to both trackers; for example, 3
		// sends "signup_Lottery". 0 and any other value send nothing.
		if(fromPage == 1){
			MobclickAgent.onEvent(this, "signup_Coupon");
			CalnenixDC.dcTrack("signup_Coupon", CalnenixDC.WTEventType.Click, "loginActivity");
		}else if(fromPage == 2){
			MobclickAgent.onEvent(this, "signup_Home");
			CalnenixDC.dcTrack("signup_Home", CalnenixDC.WTEventType.Click, "loginActivity");
		}else if(fromPage == 3){
			MobclickAgent.onEvent(this, "signup_Lottery");
			CalnenixDC.dcTrack("signup_Lottery", CalnenixDC.WTEventType.Click, "loginActivity");
		}else if(fromPage == 4){
			MobclickAgent.onEvent(this, "signup_Order");
			CalnenixDC.dcTrack("signup_Order", CalnenixDC.WTEventType.Click, "loginActivity");
		}
	}

	private void onTouch() {

	}

	/**
	 * isLogin picks RESULT_OK over RESULT_CANCELED, and callBackTag is echoed back unchanged so
	 * the caller can match the result to its request.
	 */
	public void close(boolean isLogin) {
		Intent intent = new Intent();
		intent.putExtra("callBackTag", callBackTag);
		if (isLogin) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	private void initParam() {
		// The register branch passes only three settings; fromMain, initPhone and noRegister reach
		// only the login fragment. setFirstToReg always receives true in this branch and always
		// false in the else branch.
		if (isFirstToReg) {
			CarOrderRegisterFragment carOrderRegisterFragment = new CarOrderRegisterFragment(
					this);
			carOrderRegisterFragment.setOnlyLogin(onlyLogin);
			carOrderRegisterFragment.setFromPage(fromPage);
			carOrderRegisterFragment.setFirstToReg(isFirstToReg);
			
			carOrderRegisterFragment.showWithoutAnimations(this,
					R.id.mainframe);
		} else {
			CarOrderLoginFragment loginFragment = new CarOrderLoginFragment(this);
			loginFragment.setOnlyLogin(onlyLogin);
			loginFragment.setFromPage(fromPage);
			loginFragment.setFirstToReg(isFirstToReg);
			loginFragment.setFromMain(fromMain);
			loginFragment.setInitPhone(initPhone);
			loginFragment.setNoRegister(noRegister);
			loginFragment.showWithoutAnimations(this, R.id.mainframe);

		}
	}

	private void initViews() {

	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics session covers only the time this screen is
		// in front.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SSO handler is looked up by requestCode and is null for results that did not come
		// from an SSO login, which then pass through untouched.
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.mivanix.maiche.consultant.login");
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
