/*
 * Wraps one location client as a process-wide singleton that gathers fixes and passes them on to
 * caller-registered listeners. getInstantce builds the instance and its client from an application
 * context. getLocation applies fixed options, starts the client if needed and asks for a fix. Each
 * fix reaches the inner listener, which records the last coordinates when the fix names a city and
 * then hands it to every registered listener.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图定位
 */
public class LocationTool {
    private LocationClient mLocClient;
    private LocationClientOption.LocationMode mLocationMode;
    private BDLocationListener mMyLocationListener;
    private String mCoordType;
    private boolean mIsNeedDirection;
    private boolean mLocationSequency;
    private boolean mIsNeedAddress;
    private int mScanSpan;
    private Context mContext;
    private static LocationTool mInstance;
    /**
     * Listeners that receive each fix; regsterLocationListener skips one already present by
     * equals, so none is called twice for the same fix.
     */
    private List<BDLocationListener> mListenerList = new ArrayList<>();
    /**
     * Stays 0.0 until a fix with a non-empty city arrives; fixes without a city leave both
     * coordinates unchanged.
     */
    public double lastLatitude;
    public double lastLontitude;

    /**
     * Lazily creates the shared instance; not synchronized, so concurrent first calls can each
     * build one. Only the first caller's application context is kept, never an Activity.
     */
    public static LocationTool getInstantce(Context caller) {
        if (mInstance == null) {
            mInstance = new LocationTool(caller);
        }
        return mInstance;
    }

    /**
     * A null context leaves mContext null, so init builds no client and the methods that check
     * mLocClient do nothing.
     */
    private LocationTool(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        init();
    }

    private void init() {
        if (mContext != null) {
            mLocClient = new LocationClient(mContext.getApplicationContext());
            // Only this inner listener is registered with the client; caller listeners stay in
            // mListenerList and are reached through it.
            mMyLocationListener = new MyLocationListener();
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

    /**
     * 开始定位
     */
    public void start() {
        if (mLocClient != null) {
            mLocClient.start();
        } else {
            // With no client this only builds one; nothing starts until a later start or
            // getLocation call.
            init();
        }
    }

    public void stop() {
        if (mLocClient != null) {
            mLocClient.stop();
            // Clearing the singleton makes the next getInstantce build a new instance and client,
            // and listeners registered on this one are not carried over.
            mInstance = null;
        }
    }


    /**
     * 设置定位的参数
     */
    private void setLocationOption() {
        try {
            // 定位模式
            mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
            // Always false, so the branch below always sets mIsNeedAddress to true and getLocation
            // always goes on to requestLocation.
            mLocationSequency = false;
            // 是否需要地址
            if (mLocationSequency) {
                mIsNeedAddress = false;
            } else {
                mIsNeedAddress = true;
            }
            // 坐标类型
            mCoordType = "gcj02";
            // 是否需要设备方向
            mIsNeedDirection = false;
            // 设置参数
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 打开gps
            option.disableCache(true);
            option.setLocationMode(mLocationMode); // 设置定位模式
            option.setCoorType(mCoordType);
            option.setNeedDeviceDirect(mIsNeedDirection);
            option.setIsNeedAddress(mIsNeedAddress);

            // Any exception from building or applying the options is only printed, and the client
            // keeps its earlier options.
            mLocClient.setLocOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取定位数据
     */
    public void getLocation() {
        if (mLocClient == null) {
            init();
        }
        if (mLocClient != null) {

            // Options are reapplied on every call and before start, so even the first start runs
            // with them.
            setLocationOption();
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
            // The request is sent only when isStarted reports true; if start has not taken effect
            // yet, this call asks for no fix.
            if (!mLocationSequency && mLocClient.isStarted()) {
                mLocClient.requestLocation();
            }
        }

    }

    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                String city = location.getCity();
                // Coordinates are kept only from fixes with a city name, but the fix is still
                // passed to every listener below.
                if (!TextUtils.isEmpty(city)) {
                    lastLatitude = location.getLatitude();
                    lastLontitude = location.getLongitude();
                }

                // Loop over a copy of the list, so a listener that removes itself during dispatch
                // does not make the next one be skipped.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListenerList)) {
                    listener.onReceiveLocation(location);
                }
            }
        }
    }

    private String getSK(String sig) {
        String sign = "";
        String sk = "";
        String url = "/location/ip";
        String sec = "YOUR_CERT_SHA1";
        String packag = "com.mivanix.maiche";

        // Joins the path, the sec value, a semicolon and the package name, URL-encodes the result
        // as UTF-8 and returns its MD5; if either step throws, an empty string is returned.
        sk = url + sec + ";" + packag;
        try {
            sign = SecurityUtil.md5(URLEncoder.encode(sk, "utf-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }
}
