/*
 * Lists advisers for the city id stored in preferences, loading a first batch in onCreate and
 * appending further batches when the user pulls up at the end of the list. The activity and its
 * adapter share one List, so a new page is added by appending to that list and notifying the
 * adapter. Header clicks close the screen, open the help web page or open the booking screen. A
 * row click opens that adviser's url in WebViewActivity, and each of these actions except closing
 * is reported to StatisticalCollection.
 */
package com.talnezo.consultant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ViewUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.AdvisersBean;
import com.talnezo.consultant.impl.AdvisersImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

public class AllAdvisersActivity extends SystemBarTintMaiCheFragmentActivity {
    @ViewComponent(clickEventSource = true)
    private Button btn_cancel;
    @ViewComponent(clickEventSource = true)
    private LinearLayout info_layout;
    @ViewComponent(clickEventSource = true)
    private TextView orderConsultant_textView;

    private PullToRefreshListView pullToRefreshView;
    private AllAdvisersAdapter adapter;

    /**
     * Read once in onCreate and reused for every page request.
     */
    private String cityID;
    /**
     * Rows loaded so far; the adapter holds this same list, so appending to it changes what the
     * list shows.
     */
    private List<AdvisersBean> advisersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alladvisers);

        cityID = PreferenceTool.get("CITY_ID");

        // The first page passes -1 as the second argument, while later pages pass the id of the
        // last adviser already loaded.
        advisersList = AdvisersImpl.getInstance(MaiCheApplication.getInstance()).getLimitAdvisersListByCityID(cityID, -1);
        adapter = new AllAdvisersAdapter(this, advisersList);
        pullToRefreshView.setAdapter(adapter);
        // Only pulling from the end is enabled, so onPullUpToRefresh does the paging and the
        // pull-down handler only logs.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                Log.e("AllAdvisersActivity", "onPullDownToRefresh");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                Log.e("AllAdvisersActivity", "onPullUpToRefresh");
                // With nothing loaded there is no last id to page from, so no request is made and
                // only the indicator is stopped.
                if(advisersList != null && !advisersList.isEmpty()){
                    // Paging keys on the last row: if the last loaded adviser has id 57, the next
                    // request passes 57.
                    AdvisersBean advisersBean = advisersList.get(advisersList.size() - 1);
                    List<AdvisersBean> resultList = AdvisersImpl.getInstance(MaiCheApplication.getInstance()).getLimitAdvisersListByCityID(cityID, advisersBean.getId());
                    // A null or empty result leaves the list unchanged and skips the redraw.
                    if(resultList != null && !resultList.isEmpty()){
                        advisersList.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Runs on every path, including an empty list or an empty result, so the pull-up
                // indicator is always cleared.
                pullToRefreshView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after an earlier one are dropped, so one double tap cannot open
        // two screens.
        if (Tool.isFastDoubleClick())
            return;

        if(v == btn_cancel){
            this.finish();
        }else if(v == info_layout){
            // Opens the adviser help page in WebViewActivity and passes a localized title as
            // titleText.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("titleText", getResources().getString(R.string.know_advisers));
            intent.putExtra("url", "http://h5.carshop.example/Adviser/AdviserHelps.aspx");
            startActivity(intent);
            StatisticalCollection.onEvent(MaiCheApplication.mApp, "adviserlist_click_help", null, CalnenixDC.WTEventType.Click, AllAdvisersActivity.class.getSimpleName());
        }else if(v == orderConsultant_textView){
            Intent intent = new Intent(this, DemandActivity.class);
            startActivity(intent);
            StatisticalCollection.onEvent(MaiCheApplication.mApp, "adviserlist_click_booking", null, CalnenixDC.WTEventType.Click, AllAdvisersActivity.class.getSimpleName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }

    /**
     * Looks up a row's child views once, so a recycled row is rebound without repeating the
     * findViewById calls.
     */
    private static class ViewHolder {
        //照片、姓名、等级、擅长车系、共服务数量、平均节省
        public SimpleDraweeView photo_view;
        public TextView name_textVeiw;
        public RatingBar ratingBar;
        public TextView city_textView;
        public TextView brand_textView;
        public TextView customerNum_textView;
        public TextView avgSave_textView;
        public View bottom_line;
        public View root_layout;

        public ViewHolder(View view) {
            photo_view = (SimpleDraweeView) view.findViewById(R.id.photo_view);
            name_textVeiw = (TextView) view.findViewById(R.id.name_textVeiw);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            city_textView = (TextView) view.findViewById(R.id.city_textView);
            brand_textView = (TextView) view.findViewById(R.id.brand_textView);
            customerNum_textView = (TextView) view.findViewById(R.id.customerNum_textView);
            avgSave_textView = (TextView) view.findViewById(R.id.avgSave_textView);
            bottom_line = view.findViewById(R.id.bottom_line);
            root_layout = view.findViewById(R.id.root_layout);
        }
    }

    /**
     * Adapter over the activity's list; cityName is read from preferences once, at construction,
     * and the same value is shown on every row.
     */
    private static class AllAdvisersAdapter extends BaseAdapter {
        private Context context;
        private List<AdvisersBean> list;
        private String cityName;

        public AllAdvisersAdapter(Context context, List<AdvisersBean> list) {
            this.context = context;
            this.list = list;

            cityName = PreferenceTool.get("CITY_NAME");
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows and does not fail.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final AdvisersBean bean = list.get(position);

            // New rows are inflated and tagged with their holder; recycled rows take the holder
            // back from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adviser, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GenericDraweeHierarchy hierarchy = holder.photo_view.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            BitmapHelp.display(holder.photo_view, bean.getPhoto());
            holder.name_textVeiw.setText(bean.getAdviserName());
            // The score arrives as a string and must parse as a float, so "4.5" gives four and a
            // half stars; Float.parseFloat throws on any other text.
            holder.ratingBar.setRating(Float.parseFloat(bean.getScore()));
            ViewUtil.resizeRatingBar(holder.ratingBar);
            holder.city_textView.setText(cityName);
            holder.brand_textView.setText(bean.getMasterBrandsText());

            // Html.fromHtml turns the font tag into a color span, so for a count of 12 only "12"
            // is drawn orange within the sentence.
            String customerNumText = "帮<font color='#ff8400'>" + bean.getCustomerTotalCount() + "</font>人买车";
            holder.customerNum_textView.setText(Html.fromHtml(customerNumText));

            // The average saving uses the same markup, with the number in orange followed by the 万
            // unit.
            String avgSaveText = "平均节省<font color='#ff8400'>" + bean.getAvgSaveMoney() + "</font>万";
            holder.avgSave_textView.setText(Html.fromHtml(avgSaveText));

            // Every row except the last shows a divider: with five rows, positions 0 to 3 show it
            // and position 4 hides it. Both branches set visibility because a recycled row may
            // carry the other state.
            if (position < list.size() - 1) {
                holder.bottom_line.setVisibility(View.VISIBLE);
            } else {
                holder.bottom_line.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so that a recycled row opens the adviser it
            // now shows; bean is final so the listener can capture it.
            holder.root_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("titleText", bean.getAdviserName());
                    intent.putExtra("url", bean.getUrl());
                    context.startActivity(intent);
                    StatisticalCollection.onEvent(MaiCheApplication.mApp, "adviserlist_click_list", null, CalnenixDC.WTEventType.Click, AllAdvisersActivity.class.getSimpleName());
                }
            });

            return convertView;
        }
    }
}
