/*
 * Contract for views that let a scroll-change callback be registered.
 */
package com.mivanix.eputils.views.observablescrollview;

/**
 * 可加入滚动监听的视图
 */
public interface ObservableScrollable {
    void setOnScrollChangedCallback(OnScrollChangedCallback mOnScrollChangedCallback);
}
