/*
 * Keeps an estimate of server time as a stored offset from the device clock. reLoadServerTime
 * sends a GET with the phone number, IMEI and version code. The callback parses the reply's
 * ServerTime, stores local minus server milliseconds and the sync moment through PreferenceTool,
 * and commits. getServerTime and getTime subtract that offset from device time; before any
 * successful load the offset reads 0 and device time is returned.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.text.TextUtils;

import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 服务器时间管理
 */
public class ServerTimeUtil {
    private static RESTCallBack<JSONObject> loadServerTimeCallBack = new RESTCallBack<JSONObject>() {
        @Override
        public void onSuccess(JSONObject obj){
            try {
                String loadTime = obj.getString("ServerTime");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // Parsed in the device's default time zone; a missing field or another format
                // throws and is only logged, leaving the old offset in place.
                Date date = sdf.parse(loadTime);
                long longServerTime = date.getTime();
                long localTime = System.currentTimeMillis();
                // Positive when the device clock is ahead: device 10:00:05 against server 10:00:00
                // stores 5000.
                long spaceTime = localTime - longServerTime;
                PreferenceTool.put(Making.TIME_DIFFERENCE, spaceTime);
                PreferenceTool.put(Making.LAST_GETSERVERTIME, System.currentTimeMillis());
                PreferenceTool.commit();
            } catch (Exception e) {
                Logger.e("loadServerTimeCallBack.onSuccess", e.toString());
            }
        }

        @Override
        public void onFailure(Exception err, String msg) {
            Logger.e("loadServerTimeCallBack", msg);
        }

        @Override
        public void onResultError(int code, String msg) {

        }
    };

    /**
     * 获取当前服务器时间
     * @return
     */
    public static long getServerTime(){
        long time = System.currentTimeMillis();
        try {
            //服务器和手机的时间差
            long time_Difference = PreferenceTool.get(Making.TIME_DIFFERENCE, 0l);
            long localTime = System.currentTimeMillis();
            // 手机的系统时间-服务器和手机的时间差 = 服务器时间
            time  = localTime-time_Difference;
        } catch (Exception e) {
            // A stored value that is not a long makes get throw, and plain device time is used.
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * 获取服务器时间 默认格式年月日时分秒毫秒 (yyyyMMddHHmmssSSS)
     * @return
     */
    public static String getTime(){
        return getTime("yyyyMMddHHmmssSSS");
    }

    /**
     * 获取服务器时间
     * @param patten 时间格式 例如"yyyyMMddHHmmssSSS"
     * @return
     */
    public static String getTime(String patten){
        long time = getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return new SimpleDateFormat(patten).format(calendar.getTime());
    }

    /**
     * 加载服务器时间
     * @param ctx
     * @param forceReLoad
     * @param phone 用户手机号码
     */
    @Deprecated
    public static void reLoadServerTime(Context ctx, boolean forceReLoad, String phone, String serverTimeConfigUrl) {
        if(TextUtils.isEmpty(phone)){
            // An empty phone is replaced by a fixed number so phoneNum is always sent.
            phone = "13800138000";
        }
        if(!forceReLoad){
            long time = System.currentTimeMillis();
            long lastsysncTime = PreferenceTool.get(Making.LAST_GETSERVERTIME, 0l);
            // Without forceReLoad, the request is skipped when the last sync was at most 600000 ms
            // (ten minutes) ago; a device never synced reads 0 and always loads.
            if (time - lastsysncTime <= 600000) {
                return;
            }
        }

        //获取服务器时间
        RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(ctx, loadServerTimeCallBack, JSONObject.class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("phoneNum", phone);
        values.put("machineCode", DeviceUtil.getPhoneImei(ctx));
        values.put("clientVersion", AppUtils.getVersionCode(ctx));
        http.doSend(serverTimeConfigUrl, values, RESTHttp.HttpMethod.GET, false);
    }
}
