/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * written from the app's callers. A vertical LinearLayout that holds, top to bottom, a small
 * progress bar (shown while a refresh started from the start runs), the refreshable view (filling
 * the rest) and a second progress bar for refreshes from the end. Children given in the layout
 * XML go into the refreshable view when that is a LinearLayout or a ScrollView.
 *
 * A pull: a vertical drag that starts while the refreshable view cannot scroll further that way
 * (at its top for PULL_FROM_START, at its bottom for PULL_FROM_END) and is released more than
 * 64dp away from where it started. It sets the refresh off: OnRefreshListener.onRefresh, or
 * OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh. setRefreshing() does the same
 * without a pull (right away, no animation); nothing happens with Mode.DISABLED or while a
 * refresh runs. onRefreshComplete() ends a running refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three of the library's modes exist here; BOTH and MANUAL_REFRESH_ONLY are absent.
     */
    public enum Mode {
        /** No pull and no setRefreshing(). */
        DISABLED,
        /** Pulling down at the top refreshes. */
        PULL_FROM_START,
        /** Pulling up at the bottom refreshes. */
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE_DP = 64;

    private final T refreshableView;
    private final ProgressBar startIndicator;
    private final ProgressBar endIndicator;
    private final boolean built;
    private final int touchSlop;
    private final int pullDistance;

    /**
     * Unlike the library, XML attributes such as ptrMode are not read, so the mode stays
     * PULL_FROM_START until setMode is called.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    private float downX;
    private float downY;
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
        startIndicator = newIndicator(context);
        endIndicator = newIndicator(context);
        refreshableView = createRefreshableView(context);
        super.addView(startIndicator, -1, indicatorParams());
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(endIndicator, -1, indicatorParams());
        built = true;
    }

    /** Makes the view that is refreshed; called once from the constructor. */
    protected abstract T createRefreshableView(Context context);

    /** Whether a pull down may start: the refreshable view is at its top. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** Whether a pull up may start: the refreshable view is at its bottom. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    private static ProgressBar newIndicator(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        return bar;
    }

    private LayoutParams indicatorParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.topMargin = margin;
        params.bottomMargin = margin;
        return params;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (built && (refreshableView instanceof LinearLayout || refreshableView instanceof ScrollView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // Any other refreshable view leaves the child in this frame. The library hands the
            // child to any refreshable view that is a ViewGroup, and throws for one that is not.
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Starts a refresh as a pull in the current mode would; doScroll is not used (no animation). */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing && mode != Mode.DISABLED) {
            startRefresh(mode == Mode.PULL_FROM_START);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            startIndicator.setVisibility(GONE);
            endIndicator.setVisibility(GONE);
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        (fromStart ? startIndicator : endIndicator).setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Sets pulling once the drag since ACTION_DOWN is a pull the mode allows. */
    private void checkPullStart(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            pulling = dy > 0 ? mode == Mode.PULL_FROM_START && isReadyForPullStart()
                    : mode == Mode.PULL_FROM_END && isReadyForPullEnd();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    checkPullStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; taking it here keeps the drag coming.
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    checkPullStart(ev);
                }
                if (pulling) {
                    // The content follows the finger at half its speed.
                    scrollTo(0, (int) ((downY - ev.getY()) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    scrollTo(0, 0);
                    float dy = ev.getY() - downY;
                    if (mode == Mode.PULL_FROM_START ? dy > pullDistance : -dy > pullDistance) {
                        startRefresh(mode == Mode.PULL_FROM_START);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                scrollTo(0, 0);
                return true;
        }
        return true;
    }
}
