/*
 * Stand-in for the WeChat SDK: a message to share, wrapping a media object.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** What a message can carry, e.g. a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;

    /** Nothing is sent to WeChat, so the media object is not kept. */
    public WXMediaMessage(IMediaObject mediaObject) {
    }

    /** Nothing is sent to WeChat, so the thumbnail is not kept. */
    public void setThumbImage(Bitmap bitmap) {
    }
}
