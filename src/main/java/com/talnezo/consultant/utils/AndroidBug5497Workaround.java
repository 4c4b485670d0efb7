/*
 * Keeps the content area above the soft keyboard when the window's own resize does not shrink it.
 * assistActivity builds one instance, which stays reachable only through the global-layout
 * listener it puts on the first child of the activity's content frame. On each layout pass the
 * listener compares the bottom of the visible window frame with the root view's height. If more
 * than a quarter of the root is hidden, it sets the child's height to the visible part; otherwise
 * it restores MATCH_PARENT.
 */
package com.talnezo.consultant.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（半透明状态栏）时adjustResize不生效：软键盘弹出后内容区不缩小。
 * 这里监听可见区域的变化，自己把内容布局的高度改为键盘以上的可见高度。
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // The instance is not stored here; the listener registered in the constructor holds it for
        // as long as the view tree lives.
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height; afterwards, passes with an
     * unchanged bottom do nothing.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // Needs a content view already set on the activity, since child 0 of the content frame
        // must exist.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // 被遮挡的部分超过四分之一时认为是软键盘弹出
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            // Example: root height 1920 and visible bottom 1100 give a difference of 820, which is
            // more than 480, so the keyboard is taken as shown. With a 60 px top margin the height
            // becomes 1040.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 内容布局可能带有状态栏高度的topMargin（见BaseMaiCheFragmentActivity）
                int topMargin = (params instanceof ViewGroup.MarginLayoutParams)
                        ? ((ViewGroup.MarginLayoutParams) params).topMargin : 0;
                params.height = usableHeightNow - topMargin;
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    /**
     * 窗口可见区域的高度（全屏时包含状态栏）
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The bottom edge, not the frame height, is returned so the area above the frame counts
        // too, matching the root height it is compared against.
        return r.bottom;
    }
}
