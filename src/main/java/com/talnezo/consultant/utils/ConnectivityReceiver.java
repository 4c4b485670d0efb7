/*
 * Updates the shared network flags in Tool and NetworkUtil each time a connectivity broadcast
 * arrives, based on the currently active network.
 */
package com.talnezo.consultant.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.NetworkUtil;
import com.mivanix.eputils.http.NetWorkDialog;

public class ConnectivityReceiver extends BroadcastReceiver
{
	private final static String LOGTAG= "ConnectivityReceiver";

	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.d(LOGTAG, "ConnectivityReceiver.onReceive()...");
		String action= intent.getAction();
		Logger.d(LOGTAG, "action="+ action);

		//获取当前网络连接的信息
		ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, and that case is treated as offline below.
		NetworkInfo networkInfo= connectivityManager.getActiveNetworkInfo();
		//判断当前是否有网络连接
		if (networkInfo != null)
		{
			Logger.d(LOGTAG, "Network Type  = " + networkInfo.getTypeName());
			Logger.d(LOGTAG, "Network State = " + networkInfo.getState());
			// An active network that is not connected leaves every flag as it was.
			if (networkInfo.isConnected())
			{
				Logger.i(LOGTAG, "Network connected");
				//已连接网络
				Tool.netWorkType=1;
                // The connection type is 1 for mobile, 2 for Wi-Fi and 0 for any other type.
                if(networkInfo.getType()==ConnectivityManager.TYPE_MOBILE){
                    NetworkUtil.netWorkConnectedType=1;
                }else if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI){
                    NetworkUtil.netWorkConnectedType=2;
                }else {
					NetworkUtil.netWorkConnectedType=0;
				}

			}
		}
		else
		{
			// Only this branch clears the dialog flag, and it also sets both network fields to 0.
			Logger.e(LOGTAG, "Network unavailable");
			Tool.netWorkType=0;
			NetWorkDialog.isShowedNetWorkErrorDialog=false;
			NetworkUtil.netWorkConnectedType=0;
		}
	}
}
