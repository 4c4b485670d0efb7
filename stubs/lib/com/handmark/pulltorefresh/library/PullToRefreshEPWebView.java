/*
 * Stand-in for PullToRefreshEPWebView, a class the project's fork of Android-PullToRefresh added:
 * PullToRefreshBase around the app's EPWebView. A pull is read from the web view inside it
 * (getWebView()), since the EPWebView frame itself does not scroll.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.mivanix.eputils.views.webview.EPWebView;

public class PullToRefreshEPWebView extends PullToRefreshBase<EPWebView> {

    public PullToRefreshEPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected EPWebView createRefreshableView(Context context) {
        return new EPWebView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getWebView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().getWebView().canScrollVertically(1);
    }
}
