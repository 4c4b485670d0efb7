/*
 * Builds a full-screen guide pager entirely in code. initView adds a ViewPager that fills the view
 * and a dot-indicator row anchored to the bottom. It then builds one page per image name, and only
 * the last page gets a start button. The pages and dots are stored in pageViews and imageViews,
 * and the inner adapter and page-change listener read those arrays afterwards. The constructor
 * only sizes the view, so initView must run before the pager shows anything or the button can be
 * fetched.
 */
package com.talnezo.consultant.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnezo.consultant.R;

import java.util.ArrayList;

/**
 * A RelativeLayout lets the pager and the indicator row overlap, with the row drawn on top because
 * it is added later.
 */
public class LeadView extends RelativeLayout {
    private ViewPager vpGuidePages;
    private LinearLayout pointLayout;
    /**
     * One prebuilt view per guide image. The adapter hands these same instances to the pager
     * rather than creating new ones.
     */
    private ArrayList<View> pageViews;
    /**
     * One dot per page, indexed the same way as pageViews.
     */
    private ImageView[] imageViews;
    private Context context;
    private String packageName;
    /**
     * Stays null until initView has run with at least one image name.
     */
    private Button textView;

    /**
     * Adds no children here. All content is created later by initView.
     */
    public LeadView(Context context) {
        super(context);
        this.context = context;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
    }

    /**
     * Each imgIds entry is a drawable resource name looked up by getIdentifier in the given
     * package. The bottom image uses the same name with "_b" appended, so "guide1" loads "guide1"
     * on top and "guide1_b" below. getIdentifier returns 0 when a name is not found.
     */
    public void initView(String[] imgIds, String packageName, String startString) {
        this.packageName = packageName;
        vpGuidePages = new ViewPager(context);
        vpGuidePages.setId(10);
        RelativeLayout.LayoutParams pvlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        vpGuidePages.setLayoutParams(pvlayoutParams);
        this.addView(vpGuidePages);

        RelativeLayout indicatorRelativeLayout = new RelativeLayout(context);
        indicatorRelativeLayout.setId(20);
        RelativeLayout.LayoutParams ssLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the indicator row to the bottom edge and lifts it by the indicator bottom-margin
        // dimension.
        ssLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ssLayoutParams.bottomMargin = (int) this.getResources().getDimension(R.dimen.leadview_indicator_bottom);
        indicatorRelativeLayout.setLayoutParams(ssLayoutParams);
        this.addView(indicatorRelativeLayout);

        pointLayout = new LinearLayout(context);
        pointLayout.setId(21);
        RelativeLayout.LayoutParams pLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointLayout.setLayoutParams(pLayoutParams);
        // Centers the dots horizontally within the full-width row.
        pointLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorRelativeLayout.addView(pointLayout);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // 将要分页显示的View装入数组中
        pageViews = new ArrayList<View>();
        for (int i = 0; i < imgIds.length; i++) {
            RelativeLayout leadRelativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            leadRelativeLayout.setLayoutParams(rLayoutParams);


            // The layout is inflated with no parent, so the root layout params from XML are not
            // applied. That is why explicit MATCH_PARENT params are set just below.
            View layout = mLayoutInflater
                    .inflate(R.layout.view_leadview, null);
            RelativeLayout.LayoutParams pLayoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(pLayoutParams2);

            ImageView imageView_Top = (ImageView) layout.findViewById(R.id.img_top);
            ImageView imageView_Bottom = (ImageView) layout.findViewById(R.id.img_bottom);
            imageView_Top.setImageResource(this.getResources().getIdentifier(imgIds[i], "drawable", this.packageName));
            imageView_Bottom.setImageResource(this.getResources().getIdentifier(imgIds[i] + "_b", "drawable", this.packageName));
            leadRelativeLayout.addView(layout);
            // Only the final page receives the start button. With an empty imgIds no page and no
            // button are made, and the field stays null.
            if (i == imgIds.length - 1) {
                textView = new Button(context);
                textView.setClickable(true);
                textView.setText(startString);
                textView.setTextColor(this.getResources().getColor(R.color.white));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.font_40px));
                textView.setBackgroundResource(R.drawable.orangebtn_bg);
                // WRAP_CONTENT is later overridden by a fixed width from a dimension. The margins
                // and bottom offset also come from dimension resources.
                RelativeLayout.LayoutParams layoutParamstv2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamstv2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParamstv2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParamstv2.bottomMargin = (int) this.getResources().getDimension(R.dimen.leadview_startbtn_bottom);
                layoutParamstv2.leftMargin = (int) this.getResources().getDimension(R.dimen.margin_64dp);
                layoutParamstv2.rightMargin = (int) this.getResources().getDimension(R.dimen.margin_64dp);
                layoutParamstv2.width = (int) this.getResources().getDimension(R.dimen.margin_336dp);
                textView.setLayoutParams(layoutParamstv2);
                leadRelativeLayout.addView(textView);
            }
            pageViews.add(leadRelativeLayout);
        }

        // Sized from pageViews, so there is exactly one dot per built page.
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            int padding = (int) this.getResources().getDimension(R.dimen.leadview_indicator_pading);
            imageView.setPadding(padding, 0, padding, 0);

            imageViews[i] = imageView;

            // Dot 0 starts highlighted to match the pager's initial page 0. All the other dots
            // start dimmed.
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.icon_slide1);
            } else {
                imageViews[i].setImageResource(R.drawable.icon_slide2);
            }

            pointLayout.addView(imageViews[i]);
        }

        // The adapter is set only after pageViews is filled, because getCount and instantiateItem
        // read it directly.
        vpGuidePages.setAdapter(new GuidePageAdapter());
        vpGuidePages.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Returns the Button through its TextView supertype. It is null before initView or when no
     * images were given.
     */
    public TextView getTextView() {
        return textView;
    }

    /**
     * Replaces only the stored reference. The given Button is not added to any page.
     */
    public void setTextView(Button textView) {
        this.textView = textView;
    }

    /**
     * Serves the prebuilt pages. instantiateItem attaches the stored view for a position, and
     * destroyItem detaches that same view, so pages are reused and never rebuilt.
     */
    class GuidePageAdapter extends PagerAdapter {

        // 返回滑动View的页面
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Matches by identity, which works because instantiateItem returns the page view
            // itself as the key.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // 把超出范围的View释放掉
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        // 添加
        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no pager state is saved across configuration changes.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {

        }

    }

    /**
     * Keeps the dot row in step with the current page. Only onPageSelected does any work.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected dot is reset on every pass and each other dot is dimmed. For 3 dots and
            // position 1, dot 1 ends highlighted while dots 0 and 2 are dimmed.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setImageResource(R.drawable.icon_slide1);
                if (position != i) {
                    imageViews[i].setImageResource(R.drawable.icon_slide2);
                }
            }


            // On every page except the last the dot row is made visible. On the last page its
            // visibility is left as it is.
            if (position != imageViews.length - 1) {
                pointLayout.setVisibility(View.VISIBLE);
            }

        }

    }
}
