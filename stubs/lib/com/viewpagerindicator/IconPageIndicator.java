/*
 * Stand-in for ViewPagerIndicator's IconPageIndicator, in the shape of the project's fork: a
 * horizontal row of one ImageView per icon of the pager's IconPagerAdapter (getIconCount() of
 * them). The icon of the current page (position % getIconCount()) is selected, and it follows the
 * pager: setViewPager() makes the indicator the pager's OnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends LinearLayout {

    private ViewPager viewPager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** The pager must already have an IconPagerAdapter. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIcon(position);
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the icons from the pager's current adapter. */
    public void notifyDataSetChanged() {
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getIconCount();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(icon, params);
        }
        selectIcon(viewPager.getCurrentItem());
        requestLayout();
    }

    /** Selects the icon of pager position item; the caller moves the pager itself. */
    public void setCurrentItem(int item) {
        selectIcon(item);
    }

    private void selectIcon(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int selected = position % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == selected);
        }
    }
}
