/*
 * Completes a WeChat login: the activity takes the WeChat auth response, exchanges its one-time
 * code for an access token and openid, then fetches the user's profile and posts it on the
 * EventBus under the tag "Auth_WX" before closing. Both onCreate and onNewIntent give the intent
 * to the SDK and then to handleIntent, which parses it as a SendAuth.Resp itself; the onReq and
 * onResp callbacks are empty. The two HTTP calls run on plain background threads and report
 * through mHandler with codes 3 (token pair), 2 (AuthBean) and 1 (error text), so each next step
 * and all dialog work happen on the handler's thread.
 */
package com.talnezo.consultant.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivanix.eputils.PopupUtil;
import com.talnezo.consultant.bean.AuthBean;
import com.talnezo.consultant.utils.Tool;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Kept from onCreate because the token request sends it as the appid parameter.
	 */
	private String appId;

	/**
	 * One progress dialog shared by handleIntent and mHandler; each step dismisses the current one
	 * before showing another, and onDestroy dismisses whatever is still showing.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any exception from Tool or the SDK setup ends in a parameter-error toast and finish,
			// so the login flow never starts.
			appId = Tool.getWXAppId(this);
			api = WXAPIFactory.createWXAPI(this, appId, false);
			api.handleIntent(getIntent(), this);
			handleIntent(getIntent());
		} catch (Exception e) {
			PopupUtil.showToast(this, "参数错误，请检查参数");
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// An intent without extras is ignored, since the auth response is rebuilt from the extras
		// bundle.
		if (intent.getExtras() != null) {
			// Clears a dialog left from an earlier intent so a second delivery through onNewIntent
			// does not stack dialogs.
			if (pDialog != null && pDialog.isShowing()) {
				PopupUtil.dismissDialog(this, pDialog);
			}
			SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
			// A missing or different state (a null state also fails the equals check) closes the
			// activity without any network call.
			if (!"auth".equals(resp.state)) {
				finish();
			} else {
				// Indeterminate and not cancelable, so the user cannot dismiss it while the token
				// request runs.
				pDialog = ProgressDialog.show(this, "", "正在获取微信登录，请稍候...",
						true, false);
				PopupUtil.showDialog(WXEntryActivity.this, pDialog);
				// Zero is the SDK's success code; any other code closes the activity.
				if (resp.errCode == 0) {
					final String weixinCode = resp.code;
					// The HTTP call runs off the main thread, where Android does not allow network
					// access; its result comes back through mHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							WXGetAccessToken(weixinCode);
						}
					}).start();

				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Sends appid, secret, the code and grant_type=authorization_code as query parameters of a
	 * POST, then on status 200 reads the whole body as one string and posts code 3 with
	 * {access_token, openid}; any other status or a caught exception posts code 1 with an error
	 * text instead.
	 */
	private void WXGetAccessToken(String code) {
		HttpClient get_access_token_httpClient = new DefaultHttpClient();
		String get_access_token = "https://api.weixin.qq.com/sns/oauth2/access_token?";
		get_access_token += "appid=" + appId;
		get_access_token += "&secret=" + "YOUR_WX_APP_SECRET";
		get_access_token += "&code=" + code;
		get_access_token += "&grant_type=authorization_code";

		HttpPost postMethod;
		try {
			postMethod = new HttpPost(get_access_token);
			HttpResponse response = get_access_token_httpClient
					.execute(postMethod); // 执行POST方法
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String str = "";
				// Lines are joined with no separator, which leaves a JSON body intact.
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
				is.close();
				String josn = sb.toString();
				JSONObject json;
				json = new JSONObject(josn);
				// get throws JSONException when a key is absent, which the catch below turns into
				// a code 1 failure message.
				String access_token = (String) json.get("access_token");
				String openid = (String) json.get("openid");

				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = new String[] { access_token, openid };
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = "网络连接错误";
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "登录失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "登录失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "登录失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "登录失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same request pattern as the token call, but the response fields are read with optString, so
	 * a missing nickname or openid becomes an empty string rather than an error; the bean's uid
	 * comes from the response, while its access_token is the one passed in.
	 */
	private void WXGetUserInfo(String accessToken, String openId) {
		HttpClient get_access_token_httpClient = new DefaultHttpClient();
		String get_access_token = "https://api.weixin.qq.com/sns/userinfo?";
		get_access_token += "access_token=" + accessToken;
		get_access_token += "&openid=" + openId;
		HttpPost postMethod;
		try {
			postMethod = new HttpPost(get_access_token);
			HttpResponse response = get_access_token_httpClient
					.execute(postMethod); // 执行POST方法
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String str = "";
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
				is.close();
				String josn = sb.toString();
				JSONObject json;
				json = new JSONObject(josn);

				AuthBean bean = new AuthBean();
				bean.setAccess_token(accessToken);
				bean.setNickname(json.optString("nickname"));
				bean.setUid(json.optString("openid"));

				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = bean;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = "网络连接错误";
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "网络错误";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "网络错误";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "网络连接失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (mHandler != null) {
				Message msg = new Message();
				msg.obj = "获取信息失败";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper and the
	 * threads above can hand results back to where the dialogs live.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Code 1 shows the error and drops the dialog but leaves the activity open.
			if (msg.what == 1) {
				PopupUtil.showToast(WXEntryActivity.this, msg.obj.toString());
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						PopupUtil.dismissDialog(WXEntryActivity.this, pDialog);
					}
				}
			} else if (msg.what == 3) {
				// msg.obj 里面是 access_token 和 openid

				if (pDialog != null) {
					if (pDialog.isShowing()) {
						PopupUtil.dismissDialog(WXEntryActivity.this, pDialog);
					}
				}
				// A fresh dialog covers the second request; the first was just dismissed above.
				pDialog = ProgressDialog.show(WXEntryActivity.this, "",
						"正在获取微信登录，请稍候...", true, false);
				PopupUtil.showDialog(WXEntryActivity.this, pDialog);
				// Index 0 is the access token and index 1 the openid, in the order
				// WXGetAccessToken packs them.
				final String[] strs = (String[]) msg.obj;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WXGetUserInfo(strs[0], strs[1]);
					}
				}).start();
			} else if (msg.what == 2) {
				// msg.obj 是 AuthBean对象
				AuthBean userInfo = (AuthBean) msg.obj;

				// Delivered only to subscribers registered for the "Auth_WX" tag.
				EventBus.getDefault().post(userInfo, "Auth_WX");
				if (pDialog != null) {
					if (pDialog.isShowing()) {
						PopupUtil.dismissDialog(WXEntryActivity.this, pDialog);
						pDialog = null;
					}
				}
				// The activity closes only after the profile has been posted.
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its window when the activity is
		// destroyed mid-request.
		if (pDialog != null && pDialog.isShowing()) {
			PopupUtil.dismissDialog(WXEntryActivity.this, pDialog);
			pDialog = null;
		}
		super.onDestroy();
	}

}
