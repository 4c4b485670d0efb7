/*
 * Runs payments requested by a web page and reports each result back to that page. doPay reads the
 * pay type from the request JSON and passes payInfo either to the Alipay SDK on a worker thread or
 * to the WeChat SDK as a PayReq. Both paths end in mHandler, which posts a JSON result to the
 * page's pay-result JavaScript function. The WeChat outcome travels through static WX_PAY_* fields
 * read by a polling thread, so every instance shares that state.
 */
package com.talnezo.consultant.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Result;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.views.webview.EPWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils{
	
    /**
     * Message codes that tell mHandler which SDK produced the result.
     */
    private static final int SDK_ALIPAY_FLAG = 100;
    private static final int SDK_WEIXIN_FLAG = 101;
    private Activity activity;
    private EPWebView webview;
    
    /**
     * 支付方式类型  1  支付宝   2 微信
     */
    public final static int PAYTYPE_ALIPAY=1;
    public final static int PAYTYPE_WEIXIN=2;
    
    /**
     * Shared WeChat result state. The polling loop treats errCode -2 as stop silently, -3 as still
     * waiting, 0 as success and -1 as failure.
     */
    public static int WX_PAY_errCode;
    public static String WX_PAY_returnKey;
    public static String WX_PAY_prepayId;
    public static String WX_PAY_extData;
    public static String WX_PAY_errStr;
    
    
    
    /**
     * Resets the shared WeChat state to -2 and empty strings, so building a new instance ends any
     * running poll at its next check.
     */
    public PayUtils(Activity activity, EPWebView webview) {
    	this.activity = activity;
        this.webview = webview;
		WX_PAY_errCode = -2;
		WX_PAY_returnKey="";
		WX_PAY_extData="";
		WX_PAY_prepayId="";
		WX_PAY_errStr="";
	}
    
    public void doPay(JSONObject data) {
    	try {
    		
	    	// A missing payType or payInfo, or unparseable WeChat payInfo, throws JSONException.
	    	// The exception is only printed and the page gets no result; unknown pay types are
	    	// ignored.
	    	int payType = data.getInt("payType");
	    	
	    	switch (payType) {
			case PAYTYPE_ALIPAY:{//支付宝
		    	
		    		String info = data.getString("payInfo");
		    		this.doPayByAlipay(info);
		    		break;
			}
			case PAYTYPE_WEIXIN:{//微信
		    		String payInfo = data.getString("payInfo");
		    		Logger.i("PayUtils.doPay(wx)", "@@ 微信支付payInfo="+payInfo);
	    			JSONObject weixinContentObj = new JSONObject(payInfo);
	    			
	    			//1 appId
	    			String wx_appId = weixinContentObj.optString("appId", "");
	    			//2 partnerid
	    			String wx_partnerId = weixinContentObj.optString("partnerId", "");
	    			//3 prepayid
	    			String wx_prepayId = weixinContentObj.optString("prepayId", "");
	    			//4 timestamp
	    			String wx_timestamp = weixinContentObj.optString("timestamp", "");
	    			//5 noncestr
	    			String wx_noncestr = weixinContentObj.optString("noncestr", "");
	    			//6 package
	    			String wx_packageValue = weixinContentObj.optString("packageValue", "");
	    			//7 sign
	    			String wx_sign = weixinContentObj.optString("sign", "");
	    			
	                PayReq req = new PayReq();
	                req.appId = wx_appId;
	                req.partnerId = wx_partnerId; //商户号
	                req.prepayId = wx_prepayId;
	                req.nonceStr = wx_noncestr;
	                req.timeStamp = wx_timestamp;
	                req.packageValue = wx_packageValue;
	                req.sign = wx_sign;
	                
	                this.doPayByWeiXin(req);
		    		break;
			}
			default:
				break;
			}
	    	
    	}catch(JSONException e) {
    		e.printStackTrace();
    	}
    	
    }
    
    private void doPayByAlipay(final String payInfo) {
    	
	    	// PayTask.pay blocks until the user finishes, so it runs on its own thread and hands
	    	// the raw result string to mHandler.
	    	Runnable payRunnable = new Runnable() {
	
	    		@Override
	    		public void run() {
	        	
	    			PayTask alipay = new PayTask(activity);
	    			Logger.v("@@ 支付宝支付 payInfo=", payInfo);
	    			Logger.v("CarOrderBuyMainFragment.doPay", "@@ buymain dopay,thread alipay="+alipay);
	        	
	    			String result = alipay.pay(payInfo);
	
	    			Logger.v("@@ 支付宝支付 result=", result);
	
	    			Message msg = new Message();
	    			msg.what = SDK_ALIPAY_FLAG;
	    			msg.obj = result;
	    			mHandler.sendMessage(msg);
	    		}
	    	};
	
	    	// 必须异步调用
	    	Thread payThread = new Thread(payRunnable);
	    	payThread.start();
    	
    }
    
	private void doPayByWeiXin(PayReq req) {
		
		// Marks a payment as in progress, so the poll keeps waiting instead of stopping on the
		// initial -2.
		WX_PAY_errCode = -3;
		
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, Tool.getWXAppId(activity));
		api.registerApp(Tool.getWXAppId(activity));
		// Payment counts as supported only when the installed app reports an API level at or above
		// this threshold. Otherwise an alert is shown and nothing is polled.
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001 ? true : false;
		if(isPaySupported){
			api.sendReq(req);
			
			// 轮询微信支付回调结果，最长等待20秒
			new Thread(){
				public void run() {
					long currtime = System.currentTimeMillis();
					// Checks every 200 ms. Status 0 or -1 posts the WeChat result, and so does
					// reaching 20 000 ms, about 100 checks, while errCode is still -3. Status -2
					// exits without posting anything.
					while( true ){
						Logger.i("WX_PAY_RESULT", "WX_PAY_RESULT------------   :" + WX_PAY_errCode );
						if(WX_PAY_errCode == 0){//回调成功，通知h5
				    		Message msg = new Message();
				    		msg.what = SDK_WEIXIN_FLAG;
			    			mHandler.sendMessage(msg);
			    			break;
						}else if(WX_PAY_errCode == -1 || ( (System.currentTimeMillis() - currtime) >= (1000 * 20) ) ){
				    		Message msg = new Message();
				    		msg.what = SDK_WEIXIN_FLAG;
			    			mHandler.sendMessage(msg);
			    			break;
						}else if(WX_PAY_errCode == -2){
							break;
						}
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
			
		}else {
			PopupUtil.createAlertDialog(activity, "错误", "未安装微信或微信版本不支持支付，请安装微信5.0以上版本", "好");
		}
	}

    /**
     * Created without a Looper, so it runs on the thread that built this PayUtils. The toasts and
     * the web view call need that to be the main thread.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_ALIPAY_FLAG: {
                    // Status 9000 shows success, 8000 shows pending confirmation, 6001 (user
                    // cancel) shows nothing, 6002 shows a network error and anything else shows
                    // failure. Whatever the status, the result string is forwarded to the page.
                    Result result = new Result((String)msg.obj);
                    String resultStatus = result.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                       Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(activity, "支付结果确认中",Toast.LENGTH_SHORT).show();

                        } else {

                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        	
                        	if(TextUtils.equals(resultStatus, "6001")){
                        		// 用户取消支付，不提示
                        	}else if(TextUtils.equals(resultStatus, "6002")){
                        		Toast.makeText(activity, "网络连接出错", Toast.LENGTH_SHORT).show();
                        	}else{
                        		Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        	}
                        }
                    }
                    JSONObject resultJson = new JSONObject();
                    try {
						resultJson.put("payType", PayUtils.PAYTYPE_ALIPAY);
						resultJson.put("sdkResult", result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    webview.callJsFunc("setPayResultForBitautoApp", new String[]{resultJson.toString()});
                    break;
            	}
            case SDK_WEIXIN_FLAG: {
            		
            		// errCode and errStr are read from the static fields when the message is
            		// handled, so a timeout reports -3.
            		JSONObject resultJson = new JSONObject();
                    try {
						resultJson.put("payType", PayUtils.PAYTYPE_WEIXIN);
						JSONObject sdkResult = new JSONObject();
						sdkResult.put("errCode", WX_PAY_errCode);
						sdkResult.put("errStr", WX_PAY_errStr);
						resultJson.put("sdkResult", sdkResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    webview.callJsFunc("setPayResultForBitautoApp", new String[]{resultJson.toString()});
            		
            		break;
            	}
	            default:
	                break;
            }
        };
    };
}
