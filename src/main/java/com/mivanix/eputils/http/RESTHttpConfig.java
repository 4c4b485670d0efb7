/*
 * Settings a caller supplies to the HTTP layer: the login address with its success and error
 * callbacks, platform and source codes, preference key names for saved credentials and tokens, and
 * encode and decode hooks. HttpCache runs verification codes through decode before comparing them.
 */
package com.mivanix.eputils.http;

import android.content.Context;

public interface RESTHttpConfig {

	String getLoginURL();// 获取登录地址

	void onLoginSucess(Context context, String responseString);

	void onLoginError(Context context);

	int getPlatform(Context context); // 平台来源

	int getAppSource(Context context); //获取 Source
	// UserPhone,UserPwd,TokenKey,TokenValue,isLogin;

	String getkeyInPreference_userLoginPhone(); // 获取需要自动登录的的用户名字段，本地保存字段

	String getKeyInPreference_userLoginPwd(); // 获取需要自动登录的的密码段，本地保存字段

	String getKeyInPreference_userTokenKey(); // 上次成功登录返回的TokenKey本地保存字段

	String getKeyInPreference_userTokenValue(); // 上次成功登录返回的TokenValue本地保存字段 用于auth  验证用户合法性

	String getKeyInPreference_userIsLogin(); // 用户是否自动登录系统用字段

	String encodeKey(Context context, String keyPrex);

	String encode(Context context, String content);

	String decode(Context context, String content);
}
