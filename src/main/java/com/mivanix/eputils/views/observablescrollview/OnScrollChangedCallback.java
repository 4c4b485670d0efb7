/*
 * Callback receiving two scroll values, l and t, from an observed view.
 */
package com.mivanix.eputils.views.observablescrollview;

public interface OnScrollChangedCallback {
    void onScroll(int l, int t);
}
