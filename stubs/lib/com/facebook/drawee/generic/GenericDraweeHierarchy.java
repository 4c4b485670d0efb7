/*
 * Stand-in for Fresco's GenericDraweeHierarchy: the settings object of one SimpleDraweeView.
 * Setting the actual image's scale type sets the view's ImageView scale type.
 */
package com.facebook.drawee.generic;

import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {

    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        switch (scaleType) {
            case FOCUS_CROP:
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }
    }
}
