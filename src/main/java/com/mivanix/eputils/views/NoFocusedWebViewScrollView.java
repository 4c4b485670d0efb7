/*
 * ScrollView that ignores focus requests coming from a WebView and passes every other focus
 * request to the normal ScrollView handling.
 */
package com.mivanix.eputils.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public class NoFocusedWebViewScrollView extends ScrollView {

	public NoFocusedWebViewScrollView(Context context) {
		super(context);
	}

	public NoFocusedWebViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoFocusedWebViewScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public NoFocusedWebViewScrollView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// When a WebView inside gains focus, the request is dropped, so ScrollView never scrolls
		// to bring that WebView into view and the current scroll position stays where it is.
		if (!(focused instanceof WebView))
			super.requestChildFocus(child, focused);
		return;
	}

}
