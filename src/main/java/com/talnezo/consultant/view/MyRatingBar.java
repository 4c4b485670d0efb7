/*
 * Subclasses RatingBar with the three standard view constructors so it can be inflated from XML.
 * Each stores the context, and measurement is passed unchanged to RatingBar.
 */
package com.talnezo.consultant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class MyRatingBar extends RatingBar {
	Context mContext;
	
    public MyRatingBar(Context context, AttributeSet attrs,
            int defStyle) {
    	super(context, attrs, defStyle);
    	mContext = context;
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public MyRatingBar(Context context) {
    	super(context);
    	mContext = context;
    }
    
    /**
     * Only delegates to super, so measured size matches a plain RatingBar.
     */
    @Override
   	protected synchronized void onMeasure(int widthMeasureSpec,
   			int heightMeasureSpec) {
   		super.onMeasure(widthMeasureSpec, heightMeasureSpec );
    }
}
