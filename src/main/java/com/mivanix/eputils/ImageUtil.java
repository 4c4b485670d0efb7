/*
 * Puts a local drawable into an ImageView; only defaultResId decides what is displayed.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片显示
 */
public class ImageUtil {

    /**
     * 显示头像。工程里没有网络图片加载库，这里只显示默认图，url 不加载
     */
    public static void showHeadImage(Context context, String url, ImageView imageView, int defaultResId) {
        imageView.setImageResource(defaultResId);
    }
}
