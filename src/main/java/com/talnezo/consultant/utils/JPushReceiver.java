/*
 * Handles push broadcasts from the JPush SDK and acts only on custom messages. Each custom message
 * must first pass validata, which checks an MD5 signature built from the message's fields.
 * onReceive then builds an Intent from the "Page" or "MsgActionId" values in the JSON extras.
 * addNotificaction posts that Intent as a tappable notification, which is the only way these
 * messages reach the notification bar.
 */
package com.talnezo.consultant.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.talnezo.consultant.R;
import com.belridex.SafeCode;

import java.util.Set;

import org.json.JSONObject;

/**
 * 自定义极光消息广播接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	
	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			// Rejected messages are logged and dropped with no notification. validata also
			// requires the extras to parse as JSON, so the parsing below starts from readable
			// input.
			if( !validata(bundle, context) ){
				Logger.i("JpushReceiver.onReceive", "推送信息验证失败");
				return;
			}
			
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			boolean isOpenAcitivity = false;
			Intent it = new Intent();
			String MsgActionId="";
			if (!TextUtils.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					String Page = extraJson.optString("Page");
					MsgActionId= extraJson.optString("MsgActionId","");
					if(!TextUtils.isEmpty(Page)){
						String activityName = SchemeConfig.matchActivity(Page);
						if(TextUtils.isEmpty(activityName))
							activityName = SchemeConfig.getMainActivity();
						Uri uri= Uri.parse(Page);
						Set<String> pKeys = StringUtil.getQueryParameterNames(uri);
						if(pKeys!=null)
						{
							for(String s : pKeys)
							{
								it.putExtra(s, uri.getQueryParameter(s));
							}
						}
						it.setClassName(context, activityName);
						isOpenAcitivity = true;
					}
				} catch (Exception e) {
					// A parse failure is only logged; isOpenAcitivity stays false, so the fallback
					// below decides the target.
					Logger.e("JpushReceiver", e.toString());
				}
			}
			boolean isTopActivity = Tool.isTopActivity(context);
			if( isTopActivity ){
			}
			
			if( !isOpenAcitivity){
				
				// With no Page target, the two listed MsgActionId values open the fixed URI
				// through ACTION_VIEW, so whichever activity handles that scheme receives it.
				// Every other value opens the main activity.
				if(!TextUtils.isEmpty(MsgActionId) && (MsgActionId.equals("200101") || MsgActionId.equals("2002")))
				{
					it.setAction(Intent.ACTION_VIEW);
					it.setData(Uri.parse("yiche.adviser://showmain?p=1"));
				}else{
					it.setClassName(context, SchemeConfig.getMainActivity());
				}
			}
			addNotificaction(context, it, msg);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
		} else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}

	}
	private void addNotificaction(Context context,Intent it,String body){

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


		Notification noti = new Notification();  
		noti.icon = R.drawable.ic_launcher;  
		noti.flags |= Notification.FLAG_AUTO_CANCEL;  
		noti.defaults = Notification.DEFAULT_SOUND;  
		noti.audioStreamType= Notification.DEFAULT_ALL;

		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
		// context. The isFromPush extra lets the target tell push launches apart.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("isFromPush", true);

		// The current time in milliseconds, truncated to int, is both the notification id and the
		// PendingIntent request code. Messages arriving in different milliseconds therefore get
		// separate notifications, and FLAG_UPDATE_CURRENT leaves the extras of earlier ones
		// untouched.
		int nofiticationId=(int)System.currentTimeMillis();

		PendingIntent contentIntent = PendingIntent.getActivity(context, nofiticationId,it,PendingIntent.FLAG_UPDATE_CURRENT);

		String title = context.getResources().getString(R.string.app_name);  
		noti.setLatestEventInfo(context, title, body,contentIntent);  

		manager.notify(nofiticationId, noti);  
	}

	/**
	 * Returns true only when the upper-cased MD5 of title + message + MsgActionId + orderId +
	 * MessageId + MessageTypeId + Page + decoded SignKey, concatenated in that order and
	 * upper-cased, equals Sign exactly. Absent fields count as empty, so title "A", message "b"
	 * and decoded key "k" alone hash "ABK". Sign is compared case-sensitively.
	 */
	private boolean validata(Bundle bundle, Context context){
		if( bundle == null || bundle.isEmpty() ){
			return false;
		}
		String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		if(msg == null){
			msg = "";
		}
		if(title == null){
			title = "";
		}
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject extraJson = null;
		try {
			// A null or malformed extras string throws here, and the message is rejected.
			extraJson = new JSONObject(extras);
			if(extraJson == null){
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		String MsgActionId = extraJson.optString("MsgActionId", "");
		String orderId = extraJson.optString("orderId", "");
		String MessageId = extraJson.optString("MessageId", "");
		String MessageTypeId = extraJson.optString("MessageTypeId", "");
		String Page = extraJson.optString("Page", "");
		String SignKey = extraJson.optString("SignKey", "");
		String Sign = extraJson.optString("Sign", "");
		// A missing SignKey or Sign, or a key that SafeCode.Decode turns into an empty string,
		// rejects the message before hashing.
		if( TextUtils.isEmpty(SignKey) || TextUtils.isEmpty(Sign) ) return false; 
		SignKey = SafeCode.Decode(context, SignKey);
		if( TextUtils.isEmpty(SignKey) ) return false;
		String waitEncode = title + msg + MsgActionId + orderId + MessageId + MessageTypeId + Page + SignKey;
		waitEncode = waitEncode.toUpperCase();
		try {
			String md5Sign = SecurityUtil.md5(waitEncode).toUpperCase();
			return md5Sign.equals(Sign);
		} catch (Exception e) {
			Logger.e("JpushReceiver.validata", e.toString());
			return false;
		}
	}
}
