/*
 * Stand-in for PullToRefreshLinearLayout, a class the project's fork of Android-PullToRefresh
 * added: PullToRefreshBase around a vertical LinearLayout, which does not scroll, so a pull can
 * always start. The children the layout XML gives it go into that LinearLayout, top to bottom.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PullToRefreshLinearLayout extends PullToRefreshBase<LinearLayout> {

    public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LinearLayout createRefreshableView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }
}
