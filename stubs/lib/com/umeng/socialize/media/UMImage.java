/*
 * Stand-in for Umeng social: an image to share, from a bitmap or a URL. Nothing is shared, so it
 * keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
    }
}
