/*
 * Receives the WeChat Pay result in a nearly invisible activity, copies it into static fields of
 * Making and PayUtils for other code to read, then closes. onCreate and onNewIntent hand the
 * intent to the WeChat SDK, which calls onResp.
 */
package com.talnezo.consultant.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.talnezo.consultant.utils.Making;
import com.talnezo.consultant.utils.PayUtils;
import com.talnezo.consultant.utils.Tool;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付 回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, as requestWindowFeature requires; it removes the
		// title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Logger.i(TAG, "@@ WXPayEntryActivity.onCreate is called");

		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Shrinks the window to one pixel at the top-left, shifted by minus one on each axis,
			// so nothing visible appears while the result is handled.
			lp.height = 1;
			lp.width = 1;
			lp.x = -1;
			lp.y = -1;
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			getWindow().setAttributes(lp);

			api = WXAPIFactory.createWXAPI(this, Tool.getWXAppId(this));

			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
			PopupUtil.showToast(this, "参数错误，请检查参数");
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		 Logger.i(TAG, "onResp, errCode = " + resp.errCode +
		 ",errStr=" + resp.errStr);

		// Only pay responses change the shared state: errCode 0 sets WX_PAY_RESULT to 1, -1 sets
		// it to 0, any other code keeps the previous value, and errCode is copied to PayUtils in
		// every case.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) { // 支付成功
				// 设置支付结果标识
				Making.WX_PAY_RESULT =1;
			} else if (resp.errCode == -1) {// 错误
				// 设置支付结果标识
				Making.WX_PAY_RESULT =0;
			}
			PayUtils.WX_PAY_errCode = resp.errCode;
			if (resp instanceof PayResp) {
				PayResp pr = ((PayResp) resp);
				PayUtils.WX_PAY_extData = pr.extData;
				PayUtils.WX_PAY_returnKey = pr.returnKey;
				PayUtils.WX_PAY_prepayId = pr.prepayId;
				PayUtils.WX_PAY_errStr = pr.errStr;
			}
			
		}

		// Runs for every response, pay or not.
		finish();

	}

}
