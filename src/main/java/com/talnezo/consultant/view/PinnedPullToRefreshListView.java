/*
 * A ListView that paints one extra header view over its top rows, showing the group of the first
 * visible row. The header is not a child view, so this class measures it, lays it out and draws it
 * itself. Its state is refreshed from the scroll listener and after every layout. The adapter, if
 * it implements PinnedHeaderAdapter, decides for each first visible position whether the header is
 * hidden, pinned or being pushed up, and fills in its content.
 */
package com.talnezo.consultant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 带有固定分组头的ListView：列表滚动时，顶部显示当前第一个可见行所在分组的头，
 * 分组最后一行滚出时头被下一个分组推上去。分组信息由实现PinnedHeaderAdapter的adapter提供。
 */
public class PinnedPullToRefreshListView extends ListView {

    /**
     * 提供分组头状态的adapter
     */
    public interface PinnedHeaderAdapter {
        /** 分组头固定在顶部 */
        int PINNED_HEADER_VISIBLE = 1;
        /** 分组头被推上去 */
        int PINNED_HEADER_PUSHED_UP = 2;

        /**
         * @param position 第一个可见行在列表中的位置（含header行）
         * @return 0：隐藏，1：显示，2：被推上去
         */
        int getPinnedHeaderState(int position);

        /**
         * 更新分组头的内容
         *
         * @param header   分组头View
         * @param position 第一个可见行在列表中的位置（含header行）
         * @param alpha    透明度 0-255
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private PinnedHeaderAdapter mAdapter;

    public PinnedPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list holds a single scroll listener, so a later setOnScrollListener call replaces
        // this one, and the header then updates only on layout.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                configureHeaderView(firstVisibleItem);
            }
        });
    }

    /**
     * 设置固定在顶部的分组头
     */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement the interface leaves mAdapter null, so the header
        // stays hidden.
        mAdapter = (adapter instanceof PinnedHeaderAdapter) ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is measured with the list's own specs, since it never goes through normal
            // child measurement.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // The header is configured again after layout because the rows, and so the first row's
            // bottom, may have moved.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 根据第一个可见行更新分组头的内容和位置
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getAdapter() == null || getAdapter().getCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // The header is laid out again only when it has moved, which avoids a layout on
                // every scroll event.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no child rows, for example before the first layout, there is nothing to
                // push against, so the header is hidden.
                if (firstView == null) {
                    mHeaderViewVisible = false;
                    break;
                }
                int bottom = firstView.getBottom();
                int headerHeight = mHeaderView.getHeight();
                int y;
                int alpha;
                // Example: header height 60 and first row bottom 40 give y = -20 and alpha = 255 *
                // 40 / 60 = 170. With a bottom of 60 or more, the header stays at 0, fully opaque.
                if (bottom < headerHeight) {
                    y = bottom - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            default:
                mHeaderViewVisible = false;
                break;
        }
        // Redraws so dispatchDraw picks up the new visibility, offset and alpha.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so the header sits on top of them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
