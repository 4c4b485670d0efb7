/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter, in the shape of the project's fork: a pager
 * adapter that gives one icon per real page. getIconCount() is the number of real pages, which
 * can be smaller than the pager's page count when the pager loops.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {

    /** The drawable (often a selector) of the icon for real page index. */
    int getIconResId(int index);

    /** The number of icons to show. */
    int getIconCount();
}
