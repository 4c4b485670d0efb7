/*
 * Lists the current user's orders on the my-consultant screen, inside a pull-to-refresh scroll
 * view, and shows a notice for three seconds whenever rows are displayed. loadLocalData fetches
 * every order stored for the "UserId" preference through ConsultantImpl and passes the list to
 * showData, which rebuilds one row per order with bulidOrderItemView. A row shows status and car
 * images, a car name, order id, city, submit time, optional action buttons parsed from a JSON
 * string, and an optional whole-row link. A weakly referencing Handler hides the notice later.
 * That Handler must exist before onRefresh runs, so onActivityCreated creates it first.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.StringUtil;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
@SuppressLint({ "ValidFragment", "NewApi" })
public class MyConsultantOrderInvalidFragment extends MyConsultantBaseFragment {

	@ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_booking)
	private Button btnBooking;
	@ViewComponent(id = R.id.layout_order_list)
	private LinearLayout layoutOrderList;
	@ViewComponent(id = R.id.tv_my_consultant_order_invalid_tip)
	private TextView tvOrderInvalidTip;
	@ViewComponent(id = R.id.pullToRefreshView)
	private PullToRefreshScrollView pullToRefreshScrollView;
	// Null until onActivityCreated assigns it, so showOrderInbalidTip must not run before then.
	MyConsultantOrderInvalidHandler handler;
	public MyConsultantOrderInvalidFragment() {
	}

	// The context passed here is used to inflate rows, build action buttons and start activities;
	// only this constructor assigns it.
	public MyConsultantOrderInvalidFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isRefreshable) {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		pullToRefreshScrollView.setOnRefreshListener(refreshListener);
		
		// Created before onRefresh because displaying orders schedules a delayed message on it.
		handler = new MyConsultantOrderInvalidHandler(this);
		
		onRefresh();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_consultant_order_invalid, container, false);

		return view;
	}
	
	private void showData(List<OrderBean> orderBeanList) {
		// A null or empty list leaves the existing rows and the notice untouched; only a non-empty
		// list replaces the rows and shows the notice.
		if (orderBeanList !=null && orderBeanList.size()>0) {
			showAllOrder(orderBeanList);
			showOrderInbalidTip();
		}
	}

	private void showOrderInbalidTip(){
		tvOrderInvalidTip.setVisibility(View.VISIBLE);
		// Earlier messages are not removed, so if rows are shown twice within three seconds, the
		// first queued hide hides the newer notice early.
		handler.sendEmptyMessageDelayed(1, 3000); //发送消息，3s后隐藏tip
	}
	
	private void showAllOrder(List<OrderBean> orderBeanList){
		// Old rows are removed first, so a repeated refresh replaces the list instead of appending
		// duplicates.
		layoutOrderList.removeAllViews();
		for (OrderBean orderBean : orderBeanList) {
			layoutOrderList.addView(bulidOrderItemView(orderBean));
		}
	}
	
	private View bulidOrderItemView(final OrderBean orderBean){
		//初始化视图
		View view = LayoutInflater.from(context).inflate(R.layout.my_consultant_order_item, null);
		// The row was inflated with no parent, so its LayoutParams are set by hand; the margins
		// are raw pixels: 24 above and 16 on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 24;
		params.leftMargin = 16;
		params.rightMargin = 16;
		view.setLayoutParams(params);
		
		//订单状态图片
		SimpleDraweeView sdvStatusImage = (SimpleDraweeView) view.findViewById(R.id.sdv_my_consultant_order_status);
		BitmapHelp.display(sdvStatusImage, orderBean.getStatusImageUrl());
		
		//车图
		SimpleDraweeView sdvCarPic = (SimpleDraweeView) view.findViewById(R.id.sdv_my_consultant_order_car_pic);
		BitmapHelp.display(sdvCarPic, orderBean.getCarSerialPhoto());
		
		//车型名称
		TextView tvCarName = (TextView) view.findViewById(R.id.tv_my_consultant_order_car_name);
		String strCarShowName = "";
		// A missing id or "0" shows only the series name; otherwise year, 款, series and car name
		// are joined, so year Y, series S and car C give "Y款 S C".
		if (StringUtil.strIsNull(orderBean.getCarId()) || "0".equals(orderBean.getCarId())) {
			strCarShowName = orderBean.getCarSerialShowName();
		} else {
			strCarShowName = orderBean.getYearType()+"款 "+ orderBean.getCarSerialShowName() + " " + orderBean.getCarName();
		}
		tvCarName.setText(strCarShowName);
		
		//订单号
		TextView tvOrderId = (TextView) view.findViewById(R.id.tv_my_consultant_order_order_id);
		tvOrderId.setText(orderBean.getOrderId());
		
		//选车城市
		TextView tvBuyCarCity = (TextView) view.findViewById(R.id.tv_my_consultant_order_buy_car_city);
		tvBuyCarCity.setText(orderBean.getCityName());
		
		//提交时间		
		TextView tvSubmitTime = (TextView) view.findViewById(R.id.tv_my_consultant_order_submit_time);
		// Keeps the text up to the last colon, dropping the final field: a value ending "10:20:30"
		// shows "10:20". With no colon, lastIndexOf returns -1 and substring throws; a null
		// createTime throws as well.
		tvSubmitTime.setText(orderBean.getCreateTime().substring(0,orderBean.getCreateTime().lastIndexOf(":")));		
		
		// Null, empty or exactly "[]" operations hide both the separator line and the button bar.
		if (StringUtil.strIsNull(orderBean.getOperations()) || "[]".equals(orderBean.getOperations())) {
			view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.GONE);//线隐藏起来
			view.findViewById(R.id.layout_my_consultant_order_operation).setVisibility(View.GONE);//layout隐藏起来
		}else {
			try {
				//显示操作按钮
				LinearLayout layoutOperation = (LinearLayout) view.findViewById(R.id.layout_my_consultant_order_operation);
				// Each element needs string fields "Url" and "Text". Bad JSON or a missing key
				// throws into the catch below, which stops the loop; buttons already added stay,
				// and the separator keeps its inflated visibility.
				JSONArray operationArray = new JSONArray(orderBean.getOperations());
				if (operationArray!=null && operationArray.length()>0 ) {
					for(int index=0; index<operationArray.length();index++){
						final JSONObject jsonObject = operationArray.getJSONObject(index);				
						// Held in a final local per iteration, so each button's listener opens its
						// own URL.
						final String strUrl = jsonObject.getString("Url");
						
						//赋值
						TextView textView = new TextView(context);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.rightMargin = 32;
						textView.setLayoutParams(param);
						textView.setBackgroundResource(R.drawable.order_check_myorder_bg);
						textView.setTextColor(getResources().getColor(R.color.orange_ff8400));
						// setTextSize(float) is in sp, while the margin and padding values set
						// around it are pixels.
						textView.setTextSize(16);
						textView.setPadding(32, 16, 32, 16);
						textView.setText(jsonObject.getString("Text"));
						//跳转指定开面
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Tool.showActivityByURI(context, strUrl);
							}
						});
						layoutOperation.addView(textView);
					}
					
					// Only a non-empty parsed array makes the bar visible; the separator below is
					// shown whenever parsing succeeds, even for an empty array such as "[ ]".
					layoutOperation.setVisibility(View.VISIBLE);
				}		
				
				
				view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.VISIBLE);

			} catch (Exception e) {
			}
		}
		
		// The whole row becomes clickable only when a navigate URL exists; otherwise it gets no
		// click listener.
		if (StringUtil.strIsNull(orderBean.getNavigateUrl())) {
			
		}else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tool.showActivityByURI(context, orderBean.getNavigateUrl());
				}
			});
		}
		
		return view;
	}
	
	/***
	 * 下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// A pull asks the inherited loadServerAdviserInfo to reload; refreshCompleted then
			// closes the header.
			loadServerAdviserInfo();
		}
	};
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Only the booking button is routed here; order rows and action buttons use their own
		// listeners.
		case R.id.btn_my_consultant_booking:
			intent = new Intent(context, DemandActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshCompleted() {
		// Returns the pull header from its refreshing state.
		pullToRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void loadLocalData() {
		// Orders are read for the stored "UserId" through the ConsultantImpl instance obtained
		// with the application object.
		List<OrderBean> orderBeanList = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAllOrders(PreferenceTool.get("UserId"));
		showData(orderBeanList);
	}
	// Static and holding only a WeakReference, so a pending three-second message does not keep the
	// fragment reachable; once the fragment is collected, the message does nothing.
	private static class MyConsultantOrderInvalidHandler extends Handler{
		private final WeakReference<MyConsultantOrderInvalidFragment> mFragment;
		public MyConsultantOrderInvalidHandler(MyConsultantOrderInvalidFragment customerFragment) {
            mFragment = new WeakReference<MyConsultantOrderInvalidFragment>(customerFragment);
        }
		
		@Override
		public void handleMessage(Message msg) {
			MyConsultantOrderInvalidFragment fragment = mFragment.get();
            if (fragment != null) {
            	switch (msg.what) {
				// Code 1 is the only one sent, by showOrderInbalidTip, and it hides the notice.
				case 1:{
					fragment.tvOrderInvalidTip.setVisibility(View.GONE);
				}
					break;

				default:
					break;
				}
            }
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, both keyed by class name.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}
}
