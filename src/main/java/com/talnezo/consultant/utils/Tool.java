/*
 * Static helpers for the app, most of them thin wrappers over the utility library and the
 * application singleton. They share a little static state: the last accepted click time for
 * debouncing, and a network flag written from outside. The config-update throttle reads the last
 * update time from preferences. Navigation by URI picks either a configured native screen or the
 * web view screen. Object serialization helpers return null instead of throwing.
 */
package com.talnezo.consultant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ResourceUtil;
import com.mivanix.eputils.SecurityUtil;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.SystemServiceUtil;
import com.mivanix.eputils.activity.SchemeConfig;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.impl.ConsultantImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Set;

/**
 * 应用内常用的静态工具方法
 */
public class Tool {

    /**
     * 微信开放平台的AppId（须与服务端下发的支付信息中的appId一致）
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 两次点击的最小间隔（毫秒），间隔内的第二次点击视为重复点击
     */
    private static final long FAST_CLICK_INTERVAL = 500;

    /**
     * 两次配置更新的最小间隔（毫秒）；上次更新时间由ConfigUtil写在lastupdateconfigtime中
     */
    private static final long UPDATE_CONFIG_INTERVAL = 30 * 60 * 1000;

    /**
     * Shared by every caller of isFastDoubleClick. It starts at 0, so the first click is never
     * treated as fast.
     */
    private static long lastClickTime;

    /**
     * 网络是否可用（1：已连接，0：无网络），由ConnectivityReceiver写入
     */
    public static int netWorkType;

    /**
     * 读取字符串资源
     */
    public static String getString(int resId) {
        return ResourceUtil.getString(MaiCheApplication.mApp, resId);
    }

    /**
     * 格式化字符串资源（资源中可带html标签）
     */
    public static CharSequence getForStringXml(Context context, int resId, Object... args) {
        String str = ResourceUtil.getString(context, resId);
        // The string is formatted only when arguments are given, so a resource holding a literal
        // percent sign is not run through String.format without arguments.
        if (args != null && args.length > 0) {
            str = String.format(str, args);
        }
        // Tags are parsed after substitution, so markup inside the arguments is rendered as well.
        return Html.fromHtml(str);
    }

    /**
     * 是否是快速的重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // Example: last accepted click at 1000 and a click at 1300 give 300, which is a repeat.
        // lastClickTime is not moved on a repeat, so the window is always measured from the
        // accepted click. A negative interval, from a clock set back, is accepted and resets the
        // time.
        if (interval >= 0 && interval < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 得到包versionCode
     */
    public static String getVersionCode() {
        return MaiCheApplication.getInstance().getVersionCode();
    }

    /**
     * 设备的IMEI（取不到时为设备标识）
     */
    public static String getPhoneImei() {
        return DeviceUtil.getPhoneImei(MaiCheApplication.mApp);
    }

    /**
     * 拨打电话
     *
     * @param isDial true：只打开拨号界面，false：直接拨打
     */
    public static void postCall(Context context, String phone, boolean isDial) {
        SystemServiceUtil.postCall(context, phone, isDial);
    }

    /**
     * 客服电话
     */
    public static String getServicePhone(Context context) {
        return ResourceUtil.getString(context, R.string.customerServicePhone);
    }

    /**
     * 打开URI：能匹配到Scheme配置的页面时打开该页面（query参数作为extras），否则用WebViewActivity打开
     */
    public static void showActivityByURI(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            Intent intent = new Intent();
            // An empty result means no configured screen matches, so the URI falls through to the
            // web view.
            String className = SchemeConfig.matchActivity(uri);
            if (!TextUtils.isEmpty(className)) {
                Uri u = Uri.parse(uri);
                Set<String> pKeys = StringUtil.getQueryParameterNames(u);
                if (pKeys != null) {
                    for (String param : pKeys) {
                        // Each query parameter becomes a string extra under its own name, using
                        // the decoded value.
                        intent.putExtra(param, u.getQueryParameter(param));
                    }
                }
                intent.setClassName(context, className);
            } else {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", uri);
            }
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("Tool.showActivityByURI", e.toString());
        }
    }

    /**
     * 更新配置表（距上次更新不足UPDATE_CONFIG_INTERVAL时不更新）
     */
    public static void updateConfig(Context context) {
        long last = PreferenceTool.get("lastupdateconfigtime", 0L);
        long now = System.currentTimeMillis();
        // Example: an update 10 minutes ago skips the request. Never updated (0), more than 30
        // minutes ago, or a clock set back before the last update all let it proceed.
        if (last > 0 && now - last >= 0 && now - last < UPDATE_CONFIG_INTERVAL) {
            return;
        }
        ConfigUtil.updateConfig(context, ConsultantImpl.getInstance(context).getConfigDao());
    }

    /**
     * 转换为int，无法转换时返回0
     */
    public static int paserInt(String str) {
        try {
            // A null input throws inside the try, as do text like "12.5" and out-of-range numbers;
            // each of these returns 0. Surrounding spaces are allowed.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 价格保留两位小数，无法转换时原样返回
     */
    public static String getDouble(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Example: "3" gives "3.00", while "abc" comes back unchanged as "abc".
            return new DecimalFormat("0.00").format(Double.parseDouble(str.trim()));
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * 退出登录：清除登录信息（与token失效时清除的相同），不打开登录页
     */
    public static boolean logout(Context context) {
        try {
            // Clears the same login keys the requests read. The result is false only if writing or
            // committing throws.
            PreferenceTool.put("isLogin", false);
            PreferenceTool.put("UserId", "");
            PreferenceTool.put("UserName", "");
            PreferenceTool.put("TokenKey", "");
            PreferenceTool.put("TokenValue", "");
            PreferenceTool.commit();
            return true;
        } catch (Exception e) {
            Logger.e("Tool.logout", e.toString());
            return false;
        }
    }

    public static String getWXAppId(Context context) {
        return WX_APP_ID;
    }

    /**
     * 应用是否在前台
     */
    public static boolean isTopActivity(Context context) {
        // This is false until the application object exists.
        return MaiCheApplication.mApp != null && MaiCheApplication.mApp.isTop;
    }

    public static String md5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return SecurityUtil.md5(s);
    }

    /**
     * 对象序列化为byte数组，失败时返回null
     */
    public static byte[] objectToByte(Object obj) {
        // Closed in finally so the stream is released on both paths. A non-serializable object
        // makes writeObject throw, and the method returns null.
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            // The bytes are taken after flush, so buffered object data is included before the
            // stream is closed.
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.e("Tool.objectToByte", e.toString());
            return null;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * byte数组反序列化为对象，失败时返回null
     */
    public static Object byteToObject(byte[] bytes) {
        // A null input gives null, which is the same result as a failed read, so callers cannot
        // tell the two apart.
        if (bytes == null) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (Exception e) {
            Logger.e("Tool.byteToObject", e.toString());
            return null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
