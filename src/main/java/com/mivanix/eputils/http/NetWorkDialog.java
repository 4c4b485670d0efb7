/*
 * Checks connectivity and, when offline, warns the user at most once per second. The first warning
 * is an alert dialog offering to open system settings, and later warnings are toasts.
 * showNetWorkDialog returns true only when NetworkUtil reports a connection. The dialog is built
 * in showDialogHandler from a message carrying the caller's context, and only an Activity context
 * gets one.
 */
package com.mivanix.eputils.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.R;
import com.mivanix.eputils.ResourceUtil;

public class NetWorkDialog {
	private static long LASTCHECKNETWORK_TIME = 0;
	public static boolean isShowedNetWorkErrorDialog = false;
	
	@SuppressWarnings("deprecation")
	public static boolean showNetWorkDialog(Context context) {
		if (!NetworkUtil.isNetworkConnected(context)) {
			long checknetworkTime = System.currentTimeMillis();
			// Throttle example: with the last check at 5000 ms, a call at 5600 returns false with
			// no feedback, while a call at 6100 goes on and records 6100. The timestamp moves only
			// while offline.
			if(checknetworkTime - LASTCHECKNETWORK_TIME < 1000L){
				return false;
			}
			LASTCHECKNETWORK_TIME = checknetworkTime;
			// Nothing in this class clears this flag once the dialog has shown, so every later
			// offline call gets only the toast.
			if(isShowedNetWorkErrorDialog){
				PopupUtil.showToast(context, ResourceUtil.getString(context,R.string.network_error,"网络连接失败，请检测您的网络连接！"));
				return false;
			}
			// The context travels in msg.obj, and the handler casts it back and checks for an
			// Activity before building the dialog.
			Message msg = showDialogHandler.obtainMessage(1, context);
			showDialogHandler.sendMessage(msg);
			return false;
		}
		return true;
	}

	private static Handler showDialogHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 1) {
				final Context context = (Context) msg.obj;
				if (context != null && context instanceof Activity) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您的网络连接出现问题,是否现在进行设置？").setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// From API level 11 on, the general settings screen opens; earlier
							// levels open the wireless settings screen.
							if (Build.VERSION.SDK_INT > 10) {
								context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
							} else {
								context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
							}
						}
					});
					builder.create().show();
					isShowedNetWorkErrorDialog = true;
				}
			}
		}
	};

}
