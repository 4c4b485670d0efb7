/*
 * Signs the user in with a third-party account and builds an AuthBean holding an access token, uid
 * and nickname. For Sina and QQ, the method registers a single sign-on handler on the shared Umeng
 * login service and calls doAuth. doAuth runs the OAuth verify step and, once that completes,
 * fetches the platform profile before handing the bean to the listener. The WeChat entry point
 * does not use Umeng: it sends a SendAuth request through the WeChat SDK, or opens the market page
 * for WeChat when the installed app does not pass the API check. An error or cancel in the verify
 * step only shows a toast.
 */
package com.talnezo.consultant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mivanix.eputils.Logger;
import com.talnezo.consultant.bean.AuthBean;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

import java.util.Map;

/**
 * 获取第三方账号信息
 */
public class AuthUtil {
    /**
     * Gets the filled bean after the profile lookup in doAuth ends, whether that lookup succeeded
     * or not. It is not called when the verify step fails or is cancelled.
     */
    public interface DoAuthListener {
        public void onComplete(AuthBean authData);
    }

    /**
     * 授权
     */
    public static void doAuthBySina(final Context mContext, final DoAuthListener listener) {
        // The login service is looked up by the shared name in Making, so Sina and QQ sign-in use
        // the same service. The handler has to be on its config before doAuth runs the verify
        // step.
        UMSocialService mController = UMServiceFactory.getUMSocialService(Making.UMSocialServiceName_Login);
        //添加新浪微博平台
        SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
        mController.getConfig().setSsoHandler(sinaSsoHandler);
        doAuth(mContext, mController, SHARE_MEDIA.SINA, listener);
    }

    /**
     * 授权
     */
    public static void doAuthByQQ(final Activity activity, final DoAuthListener listener) {
        // The QQ handler is built from the activity and the app id and key, and added to the
        // social SDK before the service config takes it.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        UMSocialService mController = UMServiceFactory.getUMSocialService(Making.UMSocialServiceName_Login);
        //添加QQ平台
        mController.getConfig().setSsoHandler(qqSsoHandler);
        doAuth(activity, mController, SHARE_MEDIA.QQ, listener);
    }

    /**
     * 授权
     */
    public static void doAuthByWeiXin(final Context mContex, final DoAuthListener listener) {

        // The app id comes from Tool and is read again below only for logging.
        IWXAPI mWeiXinAPI = WXAPIFactory.createWXAPI(mContex, Tool.getWXAppId(mContex));

        //检查已安装的微信是否支持该接口
        boolean b = false;
        // The request is sent only when the API object exists and the reported support level is
        // above this fixed value. In every other case the user is sent to the store instead.
        if (mWeiXinAPI != null && mWeiXinAPI.getWXAppSupportAPI() > 570425345) {
            b = true;
        }
        if (b) {
            String appId = Tool.getWXAppId(mContex);
            Logger.i("AuthUtil.doAuth(wx)", "@@ appId=" + appId);
            final SendAuth.Req req = new SendAuth.Req();
            // This scope asks for access to the user's profile. WeChat returns the state string
            // unchanged with its response.
            req.scope = "snsapi_userinfo";
            req.state = "auth";
            mWeiXinAPI.sendReq(req);
        } else {
            Uri uri = Uri.parse("market://details?id=com.tencent.mm");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the context may not be an Activity, and starting an
            // activity from a non-Activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContex.startActivity(intent);
        }
    }

    /**
     * 授权
     */
    public static void doAuth(final Context mContext, final UMSocialService mController, final SHARE_MEDIA media, final DoAuthListener listener) {
        //授权
        mController.doOauthVerify(mContext, media, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            // Only a toast and a log line happen here; the listener is not told.
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
                Logger.e("AuthUtil.onError", "授权错误" + e.getErrorCode() + "," + e.getMessage() + "," + e.getLocalizedMessage());
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String access_token = "";
                // A missing key leaves an empty string, so the bean never gets a null token or uid
                // from this bundle.
                if (value.containsKey("access_token")) {
                    access_token = value.get("access_token").toString();
                }
                String uid = "";
                if (value.containsKey("uid")) {
                    uid = value.get("uid").toString();
                }
                final AuthBean ab = new AuthBean();
                ab.setAccess_token(access_token);
                ab.setUid(uid);
                //设置用户属性
                mController.getPlatformInfo(mContext, media, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        if (status == 200 && info != null) {
                            String nickname = "";
                            // Each platform names the nickname differently: WEIXIN uses
                            // "nickname", while SINA and QQ use "screen_name". For any other
                            // platform the nickname stays empty.
                            switch (media) {
                                case WEIXIN:
                                    if (info.containsKey("nickname")) {
                                        nickname = info.get("nickname").toString();
                                    }
                                    break;
                                case SINA:
                                    // For SINA, the token and uid from the verify bundle are
                                    // replaced with the profile map's values, which are empty
                                    // strings when those keys are absent.
                                    String access_token = "";
                                    if (info.containsKey("access_token")) {
                                        access_token = info.get("access_token").toString();
                                    }
                                    String uid = "";
                                    if (info.containsKey("uid")) {
                                        uid = info.get("uid").toString();
                                    }
                                    if (info.containsKey("screen_name")) {
                                        nickname = info.get("screen_name").toString();
                                    }
                                    ab.setAccess_token(access_token);
                                    ab.setUid(uid);
                                    break;
                                case QQ:
                                    if (info.containsKey("screen_name")) {
                                        nickname = info.get("screen_name").toString();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            ab.setNickname(nickname);
                            listener.onComplete(ab);
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                            ab.setNickname("");
                            listener.onComplete(ab);
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
