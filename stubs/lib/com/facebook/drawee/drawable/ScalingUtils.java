/*
 * Stand-in for Fresco's ScalingUtils: only the scale type the app uses. GenericDraweeHierarchy
 * turns it into an ImageView scale type.
 */
package com.facebook.drawee.drawable;

public class ScalingUtils {

    public enum ScaleType {
        /** Fills the view and crops; without a focus point this is a centre crop. */
        FOCUS_CROP
    }
}
