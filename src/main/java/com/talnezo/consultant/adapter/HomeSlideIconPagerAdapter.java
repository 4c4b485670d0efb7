/*
 * Drives a home-screen image carousel in a ViewPager with a page indicator. initViews prebuilds
 * every page from dataList, repeated repeatTimes over. Each image opens WebViewActivity with its
 * item's link, and some pages add buyer-count and average-saving figures from statisticsMap. With
 * more than one item getCount reports Integer.MAX_VALUE so the pager scrolls without end, and
 * instantiateItem maps any position onto a prebuilt view by modulo. notifyDataSetChanged rebuilds
 * the views before the pager refreshes, so a list given to setDataList shows only after that call.
 */
package com.talnezo.consultant.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.WebViewActivity;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.viewpagerindicator.IconPagerAdapter;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeSlideIconPagerAdapter extends PagerAdapter implements
		IconPagerAdapter {

	private List<Map<String, Object>> dataList;
	private Context context;
	/**
	 * Holds getIconCount()*repeatTimes views, replaced as a whole each time initViews runs.
	 */
	private List<View> viewList;

	/**
	 * Each data item gets this many prebuilt views, so the pager cycles through count*2 distinct
	 * view objects.
	 */
	private int repeatTimes = 2;
	private Map<String, String> statisticsMap;

	/**
	 * Keys read from statisticsMap for the overlay text on pages whose showText is "1".
	 */
	public static final String Statistics_Key_BuyerNum = "buyerNum";// 正在买车人数
    public static final String Statistics_Key_AvgSave = "avgSave";// 平均每人节省金额
	
	public HomeSlideIconPagerAdapter(Context context,
			List<Map<String, Object>> dataList,
			Map<String, String> statisticsMap) {
		this.dataList = dataList;
		this.statisticsMap = statisticsMap;
		this.context = context;
		initViews();
	}

	/**
	 * Prebuilt views stay here; instantiateItem detaches a view from any parent before
	 * re-adding it. Views from before a rebuild are removed.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (!viewList.contains(object)) {
			container.removeView((View) object);
		}
	}

	/** Every page is rebuilt on notifyDataSetChanged. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int tempRepeat = repeatTimes;
		// With a single item getCount is 1, so the modulus uses one copy only. With three items,
		// position 7 maps to 7 % 6 = 1, which is the view built for item 1.
		if (getIconCount() <= 1) {
			tempRepeat = 1;
		}
		int lastNum = position % (getIconCount() * tempRepeat);
		View view = viewList.get(lastNum);
		// A View can have only one parent, and a prebuilt view may still be attached from an
		// earlier position that mapped to the same index, so it is detached before addView.
		if (view != null && view.getParent() != null) {
			container.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.home_indicator_selector;
	};

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the pager keep scrolling forward, while zero or one item gives a
		// fixed pager.
		return getIconCount() > 1 ? Integer.MAX_VALUE : getIconCount();
	}

	@Override
	public int getIconCount() {
		// A null dataList counts as zero items.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// The views are rebuilt before calling super, so the pager, told POSITION_NONE for every
		// old page, calls instantiateItem on the new views.
		initViews();
		super.notifyDataSetChanged();
	}

	/**
	 * Synchronized together with setDataList. Building into a local list and assigning it at the
	 * end publishes the views in one step, and with zero items the loop never runs, so the modulo
	 * below never divides by zero.
	 */
	public synchronized void initViews() {
		List<View> viewList = new ArrayList<View>();
		for (int i = 0; i < getIconCount() * repeatTimes; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_home_slide, null);
			SimpleDraweeView pic_view = (SimpleDraweeView) view
					.findViewById(R.id.pic_view);
			LinearLayout statistics_layout = (LinearLayout) view
					.findViewById(R.id.statistics_layout);
			TextView buyerNum_textVeiw = (TextView) view
					.findViewById(R.id.buyerNum_textVeiw);
			TextView avgSave_textView = (TextView) view
					.findViewById(R.id.avgSave_textView);

			GenericDraweeHierarchy hierarchy = pic_view.getHierarchy();
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);

			// i % count maps the second copy back to the same items. For example, with 3 items,
			// views 3, 4 and 5 use items 0, 1 and 2.
			Map<String, Object> map = dataList.get(i % getIconCount());

			// Each map must hold imageUrl as a Uri and showText, linkTitle and linkUrl as Strings,
			// since the casts throw on other types.
			Uri imageRequest = (Uri) map.get("imageUrl");
			pic_view.setImageURI(imageRequest);

			final String showText = (String) map.get("showText");
			final String linkTitle = (String )map.get("linkTitle");
			final String linkUrl = (String) map.get("linkUrl");
			// The overlay appears only when statistics exist and the item's showText is "1", and
			// each figure is hidden when it is missing, empty or "0".
			if (statisticsMap != null && "1".equals(showText)) {
				if (!TextUtils.isEmpty(statisticsMap
						.get(Statistics_Key_BuyerNum))
						&& !statisticsMap.get(Statistics_Key_BuyerNum).equals("0")) {
					String buyerNum = statisticsMap
							.get(Statistics_Key_BuyerNum);
					// The number is embedded in HTML and rendered by Html.fromHtml, so it shows
					// bold and coloured inside the sentence.
					String buyerNumStr = "<font color='#ff5e0d'><b>"
							+ buyerNum + "</b> 人</font>正在这里买车";

					buyerNum_textVeiw.setText(Html.fromHtml(buyerNumStr));
					buyerNum_textVeiw.setVisibility(View.VISIBLE);
				} else {
					buyerNum_textVeiw.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(statisticsMap
						.get(Statistics_Key_AvgSave))
						&& !statisticsMap.get(Statistics_Key_AvgSave).equals("0")) {
					String avgSaveMoney = statisticsMap
							.get(Statistics_Key_AvgSave);
					String avgSaveStr = "平均节省 <font color='#ff5e0d'><b>"
							+ avgSaveMoney + "</b> 万";
					avgSave_textView.setText(Html.fromHtml(avgSaveStr));
					avgSave_textView.setVisibility(View.VISIBLE);
				} else {
					avgSave_textView.setVisibility(View.GONE);
				}
				
				statistics_layout.setVisibility(View.VISIBLE);
				
			} else {
				statistics_layout.setVisibility(View.GONE);
			}

			 pic_view.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
				 // The link title and URL reach WebViewActivity as the extras titleText and url,
				 // and a click event is recorded afterwards.
				 Intent intent = new Intent(context,WebViewActivity.class);
				 intent.putExtra("titleText", linkTitle);
				 intent.putExtra("url", linkUrl);
				 context.startActivity(intent);
				 StatisticalCollection.onEvent(
                         MaiCheApplication.mApp, "home_click_picture", null,
                         CalnenixDC.WTEventType.Click, "HomeFragment");
			 }
			 });

			viewList.add(view);
		}
		this.viewList = viewList;
	}

	/**
	 * Only stores the list, and the pages stay as built until notifyDataSetChanged calls
	 * initViews.
	 */
	public synchronized void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}

}
