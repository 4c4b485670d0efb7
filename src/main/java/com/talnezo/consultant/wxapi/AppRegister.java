/*
 * On any broadcast it receives, creates a WeChat API client for the app id from Tool and registers
 * that same id with the WeChat SDK, without reading the intent at all.
 */
package com.talnezo.consultant.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnezo.consultant.utils.Tool;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, Tool
				.getWXAppId(context));
		
		msgApi.registerApp(Tool.getWXAppId(context));
		
	}
}
