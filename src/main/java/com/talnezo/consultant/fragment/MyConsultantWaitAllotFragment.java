/*
 * Lists the current user's orders in a pull-to-refresh scroll view, with an add-car button that
 * opens DemandActivity and logs the click. Lifecycle setup picks the pull mode from the inherited
 * isRefreshable flag, sends pulls to the inherited loadServerAdviserInfo, and then calls
 * onRefresh. loadLocalData reads all orders for the stored "UserId" from ConsultantImpl. A
 * non-empty list replaces the rows, each built by bulidOrderItemView from images, car name, order
 * id, city, a trimmed submit time, JSON-described action buttons and an optional row link.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ViewContainer(useIoc = true)
@SuppressLint({ "ValidFragment", "NewApi" })
public class MyConsultantWaitAllotFragment extends MyConsultantBaseFragment {

	// The only click-source id in this class; onClick handles it.
	@ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_add_car)
	private Button btnAddCar;
	@ViewComponent(id = R.id.layout_order_list)
	private LinearLayout layoutOrderList;
	@ViewComponent(id = R.id.pullToRefreshView)
	private PullToRefreshScrollView pullToRefreshScrollView;

	public MyConsultantWaitAllotFragment() {
	}

	// Sets the inherited context, which row inflation, the action buttons and onClick all rely on.
	public MyConsultantWaitAllotFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pulls are possible only when isRefreshable is set; otherwise the listener stays attached
		// but the user cannot trigger it.
		if (isRefreshable) {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		pullToRefreshScrollView.setOnRefreshListener(refreshListener);
		
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_consultant_wait_allot, container, false);

		return view;
	}
		
	private void showData(List<OrderBean> orderBeanList) {
		// A null or empty list keeps whatever rows are already displayed.
		if (orderBeanList !=null && orderBeanList.size()>0) {
			showAllOrder(orderBeanList);
		}
	}
	
	private void showAllOrder(List<OrderBean> orderBeanList){
		// Clearing first makes each refresh a full replacement of the rows.
		layoutOrderList.removeAllViews();
		for (OrderBean orderBean : orderBeanList) {
			layoutOrderList.addView(bulidOrderItemView(orderBean));
		}
	}
	
	private View bulidOrderItemView(final OrderBean orderBean){
		//初始化视图
		View view = LayoutInflater.from(context).inflate(R.layout.my_consultant_order_item, null);
		// Inflated without a parent, so the margins (pixels: 24 top, 16 left and right) must be
		// applied through these params.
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
		// No car id, or "0", shows only the series name; otherwise the text is year, 款, series and
		// car name, so year Y, series S and car C read "Y款 S C".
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
		// Cuts at the last colon, so a value ending "10:20:30" shows "10:20"; createTime must be
		// non-null and contain a colon, or this line throws.
		tvSubmitTime.setText(orderBean.getCreateTime().substring(0,orderBean.getCreateTime().lastIndexOf(":")));		
		
		// With no operations, both the separator and the operation bar are hidden.
		if (StringUtil.strIsNull(orderBean.getOperations()) || "[]".equals(orderBean.getOperations())) {
			view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.GONE);//线隐藏起来
			view.findViewById(R.id.layout_my_consultant_order_operation).setVisibility(View.GONE);//layout隐藏起来
		}else {
			try {
				//显示操作按钮
				LinearLayout layoutOperation = (LinearLayout) view.findViewById(R.id.layout_my_consultant_order_operation);
				// A parse error or a missing "Url" or "Text" key throws into the empty catch.
				// Buttons already added stay, and the visibility updates below are skipped.
				JSONArray operationArray = new JSONArray(orderBean.getOperations());
				if (operationArray!=null && operationArray.length()>0 ) {
					for(int index=0; index<operationArray.length();index++){
						JSONObject jsonObject = operationArray.getJSONObject(index);				
						// Final, so the click listener captures this element's URL rather than a
						// later one.
						final String strUrl = jsonObject.getString("Url");
						
						//赋值
						TextView textView = new TextView(context);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.rightMargin = 32;
						textView.setLayoutParams(param);
						textView.setBackgroundResource(R.drawable.order_check_myorder_bg);
						// Text size 16 is in sp; the margin and padding values here are pixels.
						textView.setTextColor(getResources().getColor(R.color.orange_ff8400));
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
					
					// Reached only for a non-empty array; an empty parsed array leaves the bar's
					// inflated visibility as it is.
					layoutOperation.setVisibility(View.VISIBLE);
				}		
				
				
				// Reached only when parsing succeeded; the separator shows even if the array
				// turned out empty.
				view.findViewById(R.id.v_my_consultant_line_2).setVisibility(View.VISIBLE);

			} catch (Exception e) {
			}
		}
		
		// With no navigate URL the row has no click listener; only its action buttons respond.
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
			// Each pull calls the inherited loadServerAdviserInfo; refreshCompleted closes the
			// header afterwards.
			loadServerAdviserInfo();
		}
	};
	
	@Override
	public void refreshCompleted() {
		// Ends the refreshing state of the pull header.
		pullToRefreshScrollView.onRefreshComplete();
	}

	@Override
	public void loadLocalData() {
		// Orders come from the ConsultantImpl instance obtained with the application object, for
		// the id stored under "UserId".
		List<OrderBean> orderBeanList = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAllOrders(PreferenceTool.get("UserId"));
		showData(orderBeanList);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_my_consultant_add_car:
			intent = new Intent(context, DemandActivity.class);
			context.startActivity(intent);
			// After starting the activity, the add-car click is logged, tagged with this class
			// name.
			StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_increasecar", null,
					CalnenixDC.WTEventType.Click, "MyConsultantWaitAllotFragment");
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onFragmentEnd in onPause, so tracking covers the time the fragment is
		// resumed.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}
}
