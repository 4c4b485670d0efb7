/*
 * Shares links and images through the WeChat SDK and the Umeng social service. share2WX checks
 * that WeChat reports a high enough API level, warning the user with a dialog or toast if not,
 * then sends a webpage message. The share2WB overloads put text and an image, from a Bitmap or a
 * URL, on the Umeng service and post them to the chosen platform. The share2QQ overloads first
 * check that the QQ client is installed, then post title, text, target link and image as QQ share
 * content.
 */
package com.mivanix.eputils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {
    /**
     * 分享至微信/微信朋友圈 请传Bitmap类型的缩略图
     * @param context
     * @param appId
     * @param type  0：微信 其他：微信朋友圈
     * @param title
     * @param content
     * @param thumbBitmap
     * @param shareUrl
     */
    public static void share2WX(Context context, String appId, int type, String title, String content,
                                Bitmap thumbBitmap, String shareUrl){
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId);
        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        // The reported API level must reach a fixed minimum; if WeChat is absent or too old,
        // nothing is sent.
        boolean isShareSupported = (wxSdkVersion >= 553779201);// 判断支持与否

        if(!isShareSupported){
            //没有安装微信或微信版本过低
            if(context instanceof Activity){
                PopupUtil.createAlertDialog((Activity)context, "错误", "未安装微信或微信版本过低，请安装微信5.0以上版本", "好");
            }else{
                PopupUtil.showToast(context, "未安装微信或微信版本过低，请安装微信5.0以上版本");
            }
        }else{
            wxapi.registerApp(appId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            // A null thumbnail leaves the message without an image.
            if(thumbBitmap != null){
                msg.setThumbImage(thumbBitmap);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction tag.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Type 0 goes to a chat session; any other value goes to the timeline.
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxapi.sendReq(req);
        }
    }

    /**
     * 分享至新浪/QZone/好友 请传Bitmap类型的缩略图
     * @param context
     * @param shareMedia
     * @param content
     * @param thumbBitmap
     */
    public static void share2WB(final Context context, SHARE_MEDIA shareMedia, String content, final Bitmap thumbBitmap){
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        //设置分享内容
        mController.setShareContent(content);
        UMImage image = new UMImage(context, thumbBitmap);
        //设置分享图片
        mController.setShareMedia(image);
        // postShare runs after content and image are set, so the post carries them; this overload
        // only shows a start toast and reports nothing back to the caller.
        mController.postShare(context, shareMedia, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                PopupUtil.showToast(context, "开始分享");
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {

            }
        });

    }

    public static void share2WB(final Context context, SHARE_MEDIA shareMedia, String content, String thumbBitmapURL, SocializeListeners.SnsPostListener listener){
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        //设置分享内容
        mController.setShareContent(content);
        // Here the image comes from a URL, and the caller's listener is passed straight to
        // postShare.
        UMImage image = new UMImage(context, thumbBitmapURL);
        //设置分享图片
        mController.setShareMedia(image);

        mController.postShare(context, shareMedia, listener);

    }


    public static void share2QQ(final Context context, SHARE_MEDIA shareMedia, String title, String content, String shareURL, String thumbBitmapURL, SocializeListeners.SnsPostListener listener){
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // Installation is read from the SSO handler under a fixed id; without the client only a
        // toast is shown and nothing is posted.
        boolean installed =  mController.getConfig().getSsoHandler(5658).isClientInstalled();
        if(!installed){
            PopupUtil.showToast(context, "未安装手机QQ客户端");
        }else{
            //设置QQ分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(content);
            qqShareContent.setTitle(title);
            UMImage img = new UMImage(context, thumbBitmapURL);
            qqShareContent.setShareImage(img);
            qqShareContent.setTargetUrl(shareURL);
            // All four fields go into one QQShareContent, set as the service's media before
            // postShare.
            mController.setShareMedia(qqShareContent);
            //执行直接分享
            mController.postShare(context, shareMedia, listener);
        }
    }

    /**
     * 分享至QQ/QZone 请传Bitmap类型的缩略图
     * @param context
     * @param shareMedia
     * @param title
     * @param content
     * @param shareURL
     * @param thumbBitmap
     */
    public static void share2QQ(final Context context, SHARE_MEDIA shareMedia, String title, String content, String shareURL, Bitmap thumbBitmap){
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

        boolean installed =  mController.getConfig().getSsoHandler(5658).isClientInstalled();
        if(!installed){
            PopupUtil.showToast(context, "未安装手机QQ客户端");
        }else{
            //设置QQ分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(content);
            qqShareContent.setTitle(title);
            // Same flow as the URL overload, but the image is a Bitmap and the listener is built
            // in, showing only a start toast.
            UMImage mUMImgBitmap = new UMImage(context, thumbBitmap);
            qqShareContent.setShareImage(mUMImgBitmap);
            qqShareContent.setTargetUrl(shareURL);
            mController.setShareMedia(qqShareContent);
            //执行直接分享

            mController.postShare(context, shareMedia, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                    PopupUtil.showToast(context, "开始分享");
                }
                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {

                }
            });
        }
    }
}
