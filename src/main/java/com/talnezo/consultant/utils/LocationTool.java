/*
 * Wraps a Baidu LocationClient in a lazily created singleton that fans location fixes out to any
 * number of listeners. getLocation builds the client if needed, applies fixed high-accuracy
 * options, starts the client and requests one fix. The private MyLocationListener is the only
 * listener registered with the client: it records the last latitude and longitude when the fix
 * names a city, then passes the fix to every listener added through regsterLocationListener.
 * Calling stop discards the singleton, so the next getInstantce call builds a new tool with an
 * empty listener list.
 */
package com.talnezo.consultant.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LocationTool {
	private Context mContext;

	private static LocationTool mInstance;
	private LocationClient mLocClient;
	private LocationClientOption.LocationMode mLocationMode;
	private boolean mLocationSequency;
	private boolean mIsNeedAddress;
	private String mCoordType;
	private boolean mIsNeedDirection;
	private BDLocationListener mMyLocationListener;
	private int mScanSpan;// 周期设置

	/**
	 * Updated only by fixes whose city is non-empty, so these stay 0.0 until such a fix arrives.
	 */
	public double lastLatitude;
	public double lastLontitude;

	/**
	 * Listeners that receive each forwarded fix; regsterLocationListener skips one that is already
	 * present.
	 */
	private List<BDLocationListener> mListenerList = new ArrayList<BDLocationListener>();

	private LocationTool(Context context) {
		super();
		// Keeps the application context rather than the one passed in; a null context leaves
		// mLocClient null, and init then does nothing on every later call.
		mContext = context == null ? null : context.getApplicationContext();
		init();
	}

	/**
	 * Only the context from the call that creates the instance is used; contexts passed to later
	 * calls are ignored.
	 */
	public static LocationTool getInstantce(Context context) {
		if (mInstance == null) {
			mInstance = new LocationTool(context);
		}
		return mInstance;
	}

	private void init() {
		if (mContext != null) {
			mLocClient = new LocationClient(mContext.getApplicationContext());
			mMyLocationListener = new MyLocationListener();
			// External listeners are never registered with the client itself; they get fixes
			// through MyLocationListener.
			mLocClient.registerLocationListener(mMyLocationListener);
		}
	}

	public void regsterLocationListener(BDLocationListener listener) {
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void removeLocationListener(BDLocationListener listener) {
		if (mListenerList.contains(listener)) {
			mListenerList.remove(listener);
		}
	}

	private void removeListener(BDLocationListener listener) {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(listener);
			mLocClient.stop();
		}
	}

	public void start() {
		if (mLocClient != null) {
			mLocClient.start();
		} else {
			// When the client is missing, this only builds it without starting it, so a second
			// start() or a getLocation() call is needed to begin locating.
			init();
		}
	}

	public void stop() {
		if (mLocClient != null) {
			mLocClient.stop();
			// Clearing mInstance makes the next getInstantce build a fresh client and drop all
			// registered listeners.
			mInstance = null;

		}
	}

	private void setLocationOption() {
		try {
			mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
			mLocationSequency = false;
			mIsNeedAddress = true;
			mCoordType = "gcj02";
			mIsNeedDirection = false;
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.disableCache(true);
			option.setLocationMode(mLocationMode);
			option.setCoorType(mCoordType);
			option.setNeedDeviceDirect(mIsNeedDirection);
			option.setIsNeedAddress(mIsNeedAddress);
			mLocClient.setLocOption(option);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动定位并请求一次位置
	 */
	public void getLocation() {
		if (mLocClient == null) {
			init();
		}
		if (mLocClient != null) {
			setLocationOption();
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
			// setLocationOption has just set mLocationSequency to false, so a single fix is
			// requested whenever the client reports it has started.
			if (!mLocationSequency) {
				if (mLocClient.isStarted()) {

					mLocClient.requestLocation();
				}
			}
		}
	}

	RequestCallBack<String> IPCallBack = new RequestCallBack<String>() {

		@Override
		public void onStart() {

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Only a successful response does anything, logging its body.
			Log.i("getIPLocation", responseInfo.result);

		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	};

	private String getSK(String basicString) {
		String sn = "";
		try {
			sn = Tool.md5(URLEncoder
					.encode("/location/ipYOUR_CERT_SHA1;YOUR_PACKAGE_NAME",
							"utf-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return sn;

	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			String city = location.getCity();
			if (!TextUtils.isEmpty(city)) {
				lastLatitude = location.getLatitude();
				lastLontitude = location.getLongitude();
			}
			// Iterates over a copy so a listener may remove itself during its callback without a
			// ConcurrentModificationException.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListenerList)) {
				listener.onReceiveLocation(location);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				String city = poiLocation.getCity();
				if (!TextUtils.isEmpty(city)) {
					lastLatitude = poiLocation.getLatitude();
					lastLontitude = poiLocation.getLongitude();
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListenerList)) {
					// POI results are delivered through onReceiveLocation, so listeners treat them
					// like ordinary fixes.
					listener.onReceiveLocation(poiLocation);
				}
			}
		}
	}
}
