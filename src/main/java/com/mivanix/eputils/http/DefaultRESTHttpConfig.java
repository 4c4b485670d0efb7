/*
 * Supplies a fixed RESTHttpConfig. The platform and source codes, the preference key names for the
 * saved phone, password, token pair and login flag, and the login address are all constants.
 * encode and decode pass text through unchanged, and both login callbacks have empty bodies.
 */
package com.mivanix.eputils.http;

import android.content.Context;

public class DefaultRESTHttpConfig implements RESTHttpConfig {

	@Override
	public int getPlatform(Context context ) {
		return 2;
	}

	@Override
	public int getAppSource(Context context) {
		return 4;
	}
	@Override
	public String getkeyInPreference_userLoginPhone() {
		return "UserPhone";
	}

	@Override
	public String getKeyInPreference_userLoginPwd() {
		return "UserPwd";
	}

	@Override
	public String getKeyInPreference_userTokenKey() {
		return "TokenKey";
	}

	@Override
	public String getKeyInPreference_userTokenValue() {
		return "TokenValue";
	}

	@Override
	public String getKeyInPreference_userIsLogin() {
		return "isLogin";
	}

	@Override
	public String encodeKey(Context context, String content) {
		// Ignores both arguments and returns the same constant string on every call.
		return "KEY_HERE";
	}

	@Override
	public String encode(Context context,String content) {
		return content;
	}

	@Override
	public String decode(Context context,String content) {
		// Returns its input as is, so when RESTHttp.getConfig yields this class,
		// HttpCache.runAllByVerifi compares the raw code with the stored one.
		return content;
	}

	@Override
	public String getLoginURL() {
		return "https://api.dealer.example/User/Users/LoginPost";//登陆地址
	}

	@Override
	public void onLoginSucess(Context context, String responseString) {
		//登录成功后，使用者应该自行将result中的参数，登录成功做本地缓存
	}

	@Override
	public void onLoginError(Context context) {
		//登录失败后，使用者应该自行清除本地缓存
	}

}
