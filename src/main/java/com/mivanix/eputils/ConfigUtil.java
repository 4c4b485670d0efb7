/*
 * Mirrors a server key/value configuration table into a local table reached through ConfigDao, and
 * answers lookups from that copy. updateConfig sends a GET with the last sync time and the app
 * version. The callback saves the clock gap, upserts each returned entry in one transaction
 * stamped with getTime, notifies listeners, and stores the newest UTIME as the next sync point. It
 * requests again while the server reports more. The URL, listener map and isLoading flag are
 * static and shared, so setloadConfigURL must run before the first update. getConfig and
 * getConfigBySQL read the local copy and fall back to a default.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivanix.eputils.bean.ConfigBean;
import com.mivanix.eputils.dao.ConfigDao;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigUtil {
    /**
     * Keyed by an object the caller picks. Registering twice with the same key keeps only the
     * later listener, and no method here removes entries.
     */
    private static Map<Object, OnConfigUpdateListener> onConfigUpdateListenerMap;
    /**
     * Target of every updateConfig request; it stays empty until setloadConfigURL is called.
     */
    private static String loadConfigURL = "";
    /**
     * Set just before a request is built and cleared at the start of each callback method; while
     * it is true, updateConfig returns without sending.
     */
    public static boolean isLoading = false;

    public static void setloadConfigURL(String loadConfigURL) {
        ConfigUtil.loadConfigURL = loadConfigURL;
    }

    /**
     * The map is created lazily on the first registration, so it stays null until a listener is
     * added.
     */
    public static void addOnConfigUpdateListener(Object obj, OnConfigUpdateListener listener) {
        if (onConfigUpdateListenerMap == null)
            onConfigUpdateListenerMap = new HashMap<Object, OnConfigUpdateListener>();
        onConfigUpdateListenerMap.put(obj, listener);
    }
    /**
     * 更新配置表
     *
     * @param context
     * @param dao
     */
    public static void updateConfig(Context context, final ConfigDao dao) {
        // A null time makes the request fall back to the stored lastUpdateConfigSucessTime.
        updateConfig(context, dao, null);
    }


    public static void updateConfig(final Context context, final ConfigDao dao,
                                    final String lastupdatesuccesstime) {
        try {
            // A call that arrives while a request is pending is dropped, not queued, so the caller
            // gets no later retry.
            if (isLoading)
                return;
            isLoading = true;
            // Every one of the four callback methods resets isLoading, so the next updateConfig
            // can send again.
            RESTCallBack<JSONObject> callBack = new RESTCallBack<JSONObject>() {

                @Override
                public void onSuccess(JSONObject responseInfo) {
                    try {
                        // Cleared first so that the follow-up call for an unfinished batch, made
                        // near the end of this method, passes the isLoading check.
                        isLoading = false;
                        if (responseInfo != null) {
                            //计算时间差
                            if (responseInfo.has("serverTime")) {
                                String serverTime = responseInfo.getString("serverTime");
                                SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                Date time = s.parse(serverTime);
                                long ms = time.getTime();
                                long now = System.currentTimeMillis();
                                // The gap is device time minus server time in ms. For example, a
                                // device at 10:00:05 against a server at 10:00:00 gives 5000, so a
                                // positive value means the device clock is ahead.
                                long dif = now - ms;
                                PreferenceTool.put("Time_Difference", dif);
                                PreferenceTool.put("lastgetservertime", System.currentTimeMillis());
                                PreferenceTool.commit();
                            }
                            // Without getTime or config in the response, no row is written, no
                            // listener runs and the sync point is left as it was.
                            if (responseInfo.has("getTime")) {
                                String getTime = responseInfo
                                        .getString("getTime");
                                // The newest UTIME before this batch. It stays the sync point if
                                // any listener rejects the update.
                                String lastTimeinDB = dao.getSignItem(
                                        "SELECT MAX(UTIME) FROM " + dao.getTableName(),
                                        null);
                                if (responseInfo.has("config")) {
                                    JSONObject config = responseInfo
                                            .getJSONObject("config");
                                    @SuppressWarnings("unchecked")
                                    Iterator<String> it = config.keys();
                                    // Every upsert of the batch shares one transaction, and it is
                                    // only marked successful after every entry has been written
                                    // without an exception.
                                    dao.beginTransaction();
                                    boolean isSucess = true;
                                    // Collects each entry written so far; listeners get this map
                                    // whether or not the transaction was marked successful.
                                    Map<String, ConfigBean> configBeanMap = new HashMap<String, ConfigBean>();
                                    try {
                                        while (it.hasNext()) {
                                            String pName = it.next();
                                            String pValue = config.getString(pName);
                                            ConfigBean bean = new ConfigBean();
                                            bean.setpName(pName);
                                            bean.setpValue(pValue);
                                            // All entries of one response share the same UTIME,
                                            // the response's getTime, which later becomes the sync
                                            // point via MAX(UTIME).
                                            bean.setuTime(getTime);
                                            // Matched on PNAME, so a name sent again replaces the
                                            // row's value and time rather than adding a second
                                            // row.
                                            dao.insertOrModify(bean,
                                                    "PNAME=?", new String[]{pName});
                                            configBeanMap.put(pName, bean);
                                            Logger.v(
                                                    "ConfigUtil.updateConfig",
                                                    "@@ "
                                                            + pName
                                                            + " = "
                                                            + pValue);
                                        }
                                        dao.setTransactionSuccessful();
                                        // Records when a batch was last written; onResultError
                                        // stamps the same key.
                                        PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis());
                                        PreferenceTool.commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.e("UpdateConfigCallBack", e.toString());
                                    } finally {
                                        dao.endTransaction();
                                    }
                                    try {
                                        // One listener returning false stops the sync point from
                                        // advancing. A listener that throws ends the loop, and the
                                        // listeners after it are not called.
                                        if (onConfigUpdateListenerMap != null && !onConfigUpdateListenerMap.isEmpty()) {
                                            for (OnConfigUpdateListener listener : onConfigUpdateListenerMap.values()) {
                                                if (!listener.onConfigUpdate(configBeanMap))
                                                    isSucess = false;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Only when every listener accepts does the sync point move to
                                    // the newest UTIME now stored.
                                    if (isSucess)
                                        lastTimeinDB = dao.getSignItem(
                                                "SELECT MAX(UTIME) FROM " + dao.getTableName(),
                                                null);
                                    if (TextUtils.isEmpty(lastTimeinDB))//如果没有写入到本地，使用改为默认时间,防止请求的时间为空
                                        lastTimeinDB = "19000101000000000";
                                    // Written even when unchanged, so after a rejected batch the
                                    // next request asks again from the pre-batch time.
                                    PreferenceTool.put("lastUpdateConfigSucessTime",
                                            lastTimeinDB);
                                    PreferenceTool.commit();
                                    // A missing finished field counts as true, so paging continues
                                    // only when the server explicitly sends false.
                                    boolean finished = responseInfo.optBoolean("finished", true);
                                    if (!finished) {
                                        // The next page is asked from the newest stored UTIME,
                                        // even when a listener rejected this batch. It repeats
                                        // page by page until finished is true.
                                        String time = dao.getSignItem("SELECT MAX(UTIME) FROM " + dao.getTableName(),
                                                null);
                                        updateConfig(context, dao, time);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse or database errors here are only logged; isLoading was already
                        // cleared, so a later call can retry.
                        e.printStackTrace();
                        Logger.e("UpdateConfigCallBack", e.toString());
                    }
                }

                @Override
                public void onFailure(Exception error, String msg) {
                    // Unlike onResultError, this leaves lastupdateconfigtime untouched.
                    isLoading = false;
                    Logger.e("UpdateConfigCallBack.onFailure", msg);
                }
                @Override
                public void onResultError(int errorCode, String errorMsg) {
                    isLoading = false;
                    // A server-reported error still counts as an attempt and stamps
                    // lastupdateconfigtime.
                    PreferenceTool.put("lastupdateconfigtime", System.currentTimeMillis());
                    PreferenceTool.commit();
                    Logger.e("UpdateConfigCallBack.onFailure", errorMsg);
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    isLoading = false;
                }
            };
            RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(context,
                    callBack, JSONObject.class);
            String lastTime;
            // An explicit time passed in wins over the stored one.
            if (TextUtils.isEmpty(lastupdatesuccesstime))
                lastTime = PreferenceTool.get("lastUpdateConfigSucessTime");
            else
                lastTime = lastupdatesuccesstime;
            if (TextUtils.isEmpty(lastTime))
                lastTime = "19000101000000000";
            // LinkedHashMap keeps lastGetTime before clientVer in insertion order.
            LinkedHashMap<String, String> paraMap = new LinkedHashMap<String, String>();
            paraMap.put("lastGetTime", lastTime);
            paraMap.put("clientVer", AppUtils.getVersionCode(context));
            http.doSend(loadConfigURL, paraMap, RESTHttp.HttpMethod.GET, false);
        } catch (Exception e) {
            // Errors while building or sending the request are only logged here.
            e.printStackTrace();
            Logger.e("updateConfig", e.toString());
        }
    }

    /**
     * 读取配置表
     *
     * @param context
     * @param pName        参数名
     * @param defalutValue 本地无此配置时返回的默认值
     * @param forceLoad    本地无此配置时是否请求更新配置表
     * @param dao          数据层操作对象
     * @return
     */
    public static String getConfig(Context context, String pName, String defalutValue,
                                   boolean forceLoad, ConfigDao dao) {
        // The default is returned when dao is null, when no row matches, or when the lookup
        // throws.
        String result = defalutValue;
        try {
            if (dao != null) {
                ConfigBean item = dao.get(
                        "SELECT * FROM " + dao.getTableName() + " WHERE PNAME=?",
                        new String[]{pName});
                if (item == null) {
                    // Even with forceLoad, this call returns the default; a fetched value is only
                    // seen by later lookups.
                    if (forceLoad)
                        updateConfig(context, dao, null);
                } else
                    result = item.getpValue();
            }
        } catch (Exception e) {

        }
        return result;
    }
    public static String getConfig(Context context, String pName, int defalutValueRes,
                                   boolean forceLoad, ConfigDao dao) {
        // The resource id is resolved to text before delegating, with forceLoad true or false as
        // given.
        String defalutValue = ResourceUtil.getString(context, defalutValueRes);
        return getConfig(context, pName, defalutValue, forceLoad, dao);
    }
    public static String getConfig(Context context, String pName, int defalutValueRes,
                                   ConfigDao dao) {
        String defalutValue = ResourceUtil.getString(context, defalutValueRes);
        return getConfig(context, pName, defalutValue, false, dao);
    }

    public static String getConfig(Context context, String pName, String defalutValue,
                                   ConfigDao dao) {
        return getConfig(context, pName, defalutValue, false, dao);
    }

    public static String getConfig(Context context, String pName, ConfigDao dao) {
        // A missing row yields an empty string.
        return getConfig(context, pName, "", false, dao);
    }

    /**
     * 读取配置SQL语句
     *
     * @param context
     * @param pName      参数名
     * @param defaultSQL 本地无此配置时使用的默认sql语句
     * @param forceLoad  本地无此配置时是否请求更新配置表
     * @param bindArgs   The value to bind to the string
     * @param dao        数据层操作对象
     * @return
     */
    public static String getConfigBySQL(Context context, String pName,
                                        String defaultSQL, boolean forceLoad, String[] bindArgs, ConfigDao dao) {
        // The stored value is itself an SQL query run through dao.getSignItem. For example, a row
        // holding a SELECT runs with bindArgs, and its result is returned.
        String result = "";
        try {
            String sql = getConfig(context, pName, defaultSQL, forceLoad, dao);
            // An empty or null query gives an empty string. With a null dao, a non-empty default
            // query throws, and the catch turns that into an empty string.
            result = TextUtils.isEmpty(sql) ? "" : dao.getSignItem(sql, bindArgs);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getConfigBySQL(Context context, String pName,
                                        String defaultSQL, boolean forceLoad, ConfigDao dao) {
        String result = "";
        try {
            result = getConfigBySQL(context, pName, defaultSQL, forceLoad, null, dao);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getConfigBySQL(Context context, String pName,
                                        String defaultSQL, ConfigDao dao) {
        String result = "";
        try {
            result = getConfigBySQL(context, pName, defaultSQL, false, null, dao);
        } catch (Exception e) {

        }
        return result;
    }

    public static String getConfigBySQL(Context context, String pName,
                                        ConfigDao dao) {
        String result = "";
        try {
            // With no default query, a missing row returns an empty string.
            result = getConfigBySQL(context, pName, null, false, null, dao);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获取应用程序元数据Meta.Data
     *
     * @param context
     * @param keyName
     * @return
     */
    public static Object getMetaData(Context context, String keyName) {
        // The empty string remains only when the package lookup fails. If there is no meta-data
        // bundle, or the key is absent, the result is null.
        Object resultData = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // An application without meta-data has no bundle, so no key is found.
            resultData = bundle != null ? bundle.get(keyName) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 配置更新回调方法
     */
    public interface OnConfigUpdateListener {
        /**
         * Return false to keep the sync point from advancing, so the same entries are requested
         * again next time.
         */
        boolean onConfigUpdate(Map<String, ConfigBean> configBeanMap);
    }

}
