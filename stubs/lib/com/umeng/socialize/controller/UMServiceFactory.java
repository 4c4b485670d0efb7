/*
 * Stand-in for Umeng social: hands out the social service. It is not
 * reachable, so share and login always report failure (status SERVICE_UNAVAILABLE, never 200)
 * through the caller's listener, right away on the calling thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {

    private static final int SERVICE_UNAVAILABLE = 503;

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return getUMSocialService(descriptor, RequestType.SOCIAL);
    }

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UnavailableService();
    }

    private static class UnavailableService implements UMSocialService {

        private final SocializeConfig config = new SocializeConfig();

        /**
         * The text is dropped here, whereas the Umeng SDK keeps it as the content of the next
         * share.
         */
        @Override
        public void setShareContent(String content) {
        }

        /**
         * The media object is dropped as well, whereas the Umeng SDK attaches it to the next
         * share.
         */
        @Override
        public void setShareMedia(UMediaObject media) {
        }

        @Override
        public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
            if (listener != null) {
                listener.onStart();
                listener.onComplete(platform, SERVICE_UNAVAILABLE, new SocializeEntity());
            }
        }

        @Override
        public SocializeConfig getConfig() {
            return config;
        }

        @Override
        public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            if (listener != null) {
                listener.onStart(platform);
                listener.onError(new SocializeException(SERVICE_UNAVAILABLE, "social service unavailable"), platform);
            }
        }

        @Override
        public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
            if (listener != null) {
                listener.onStart();
                listener.onComplete(SERVICE_UNAVAILABLE, null);
            }
        }
    }
}
