/*
 * Stand-in for Umeng social: the content of a QQ share. Nothing is shared, so the setters keep
 * nothing.
 */
package com.umeng.socialize.media;

public class QQShareContent implements UMediaObject {

    public void setShareContent(String content) {
    }

    public void setTitle(String title) {
    }

    public void setShareImage(UMImage image) {
    }

    public void setTargetUrl(String url) {
    }
}
