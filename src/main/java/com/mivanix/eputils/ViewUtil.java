/*
 * Small view helpers: two ways to set a RatingBar's layout height, and a factory for a title-less
 * dialog in the no_frame_dialog style.
 */
package com.mivanix.eputils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

public class ViewUtil {

    /**
     * 调整RatingBar的大小
     */
    public static void resizeRatingBar(RatingBar ratingBar) {
        ViewGroup.LayoutParams param = ratingBar.getLayoutParams();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ratingBar.measure(w, h);
        int measuredWidth = ratingBar.getMeasuredWidth();
        // After an unconstrained measure, the height is set to one star's share of the natural
        // width; for example, 240 px with 5 stars gives a height of 48 px.
        param.height = measuredWidth / ratingBar.getNumStars();
        ratingBar.setLayoutParams(param);
    }

    /**
     * The measured size is ignored here; the height is taken as given, in pixels.
     */
    public static void resizeRatingBar(RatingBar ratingBar, int height) {
        ViewGroup.LayoutParams param = ratingBar.getLayoutParams();
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ratingBar.measure(w, h);
        param.height = height;
        ratingBar.setLayoutParams(param);
    }

    public static Dialog createNoFrameDialog(Context context, View contentView) {
        Dialog dialog = new Dialog(context, R.style.no_frame_dialog);
        // The no-title feature has to be requested before setContentView, because window features
        // cannot change once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        return dialog;
    }
}
