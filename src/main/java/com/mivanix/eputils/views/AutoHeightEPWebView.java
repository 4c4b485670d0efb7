/*
 * Web view whose addViewByWebView hook adds each passed view at full parent width and wrap-content
 * height. The added view therefore grows vertically with its own content instead of filling a
 * fixed height.
 */
package com.mivanix.eputils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanix.eputils.views.webview.EPWebView;

public class AutoHeightEPWebView extends EPWebView
{
    public AutoHeightEPWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AutoHeightEPWebView(Context context)
    {
        super(context);
    }

    @Override
    protected void addViewByWebView(View view) {
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
