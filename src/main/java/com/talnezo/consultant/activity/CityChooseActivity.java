/*
 * Lets the user pick a service city, either from a list read from the local city table or from a
 * Baidu location fix matched against that list. onCreate reads the saved city from PreferenceTool,
 * builds the list, sets up the title, close and "just look" controls from intent extras, and
 * starts a one-shot location request. Each selection path (list tap, located city, result of
 * request 1000) writes CITY_ID and CITY_NAME, opens the main screen only when the isShowOther
 * extra is true, posts "cityChange_Event" on EventBus and finishes. onStop writes the current
 * fields back to preferences whenever the screen stops.
 */
package com.talnezo.consultant.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.LocationTool;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CityChooseActivity extends SystemBarTintMaiCheFragmentActivity {

	private ListView cityList;
	private TextView ccPosition;
	private TextView justLookTv;
	private TextView positionActionTv;
	private Button cc_close_img;

	private MyLocationListener myLocationListener = new MyLocationListener();
	private MyAdapter adapter;
	private String currentCityId;
	private String currentCityName;
	private boolean hasNetWork = true;
	private RESTHttp<CityBean> serialHttp;
	/**
	 * Comes from the "isShowOther" extra and defaults to true; when true, choosing a city or
	 * leaving also launches the main screen through an ACTION_VIEW intent.
	 */
	private Boolean closeIsShowAcitivty;
	private LinearLayout cityTipLayout;
	private TextView city_tip_footer_tv;
	private List<CityBean> CityBeanList;
	/**
	 * Id of the row that shows the selected mark; it starts as the saved city and is updated when
	 * a row is tapped.
	 */
	private String nowCityId;
	private TextView dialog;

	private String locCityName;
	private String locCityId;
	/**
	 * Becomes true once a fix gives a non-empty city name, so that a click on positionActionTv
	 * applies the located city instead of asking for a new fix.
	 */
	private boolean islocEd = false;
	private ProgressBar pbTitle;
	ConsultantImpl impl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		EventBus.getDefault().register(this);
		// Records that the first launch is over, before anything else reads preferences.
		PreferenceTool.put("isFirst","no");
		PreferenceTool.commit();
		currentCityId = PreferenceTool.get("CITY_ID");
		currentCityName = PreferenceTool.get("CITY_NAME");
		nowCityId = currentCityId;
		initViews();
		onTouch();
		impl=ConsultantImpl.getInstance(this);
		// The city list is loaded before the location request starts, because the listener matches
		// the located name against CityBeanList.
		getCityDataFromSql();
		loadRemoveSeriesData();
		
		closeIsShowAcitivty = getIntent().getBooleanExtra("isShowOther", true);	
		//是否显示返回按钮
		String isShowBack = getIntent().getStringExtra("IS_SHOW_BACK");		
		// With no saved city the close button is relabelled, since it can only warn that a city
		// must be chosen.
		if(closeIsShowAcitivty){
			if(TextUtils.isEmpty(currentCityId)){
				cc_close_img.setText("关闭");
			}
			((TextView)findViewById(R.id.cityChoose_tv)).setText(R.string.selectcity);
		}
		else{
			((TextView)findViewById(R.id.cityChoose_tv)).setText(R.string.cc_title);
		}
		// Only the value "1" shows the close button and hides "just look"; a null or any other
		// value does the reverse.
		if(isShowBack!=null&&isShowBack.equals("1")){
			cc_close_img.setVisibility(View.VISIBLE);
			justLookTv.setVisibility(View.GONE);
		}
		else {
			cc_close_img.setVisibility(View.GONE);
			justLookTv.setVisibility(View.VISIBLE);
		}
		
		positionActionTv.setText("定位中，请稍等···");
		// The listener is registered before getLocation so the first fix reaches it; the listener
		// removes itself after one result.
		LocationTool.getInstantce(MaiCheApplication.mApp).regsterLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
	}

	/**
	 * 调用控件
	 */
	private void initViews() {
		cc_close_img = (Button) findViewById(R.id.cc_close_img);
		positionActionTv = (TextView) findViewById(R.id.positionActionTv);
		cityList = (ListView) findViewById(R.id.cityList);
		ccPosition = (TextView) findViewById(R.id.cc_position);
		justLookTv = (TextView)findViewById(R.id.justLookTv);
		pbTitle =(ProgressBar)findViewById(R.id.pbTitle);
	}

	/**
	 * 事件处理
	 */
	private void onTouch() {
		justLookTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (!Tool.isFastDoubleClick()) {
					// The fixed default id and name are written only when no city has been saved;
					// a saved choice is kept as it is.
					if (TextUtils.isEmpty(PreferenceTool.get("CITY_ID"))) {
						currentCityId = "201";
						currentCityName = "北京";
						PreferenceTool.put("CITY_ID", currentCityId);
						PreferenceTool.put("CITY_NAME", currentCityName);
						PreferenceTool.commit();
					}
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0")));
					finish();
				}
				
			}
		});
		// 关闭页面
		cc_close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.isFastDoubleClick()) {
					String cityId = PreferenceTool.get("CITY_ID");
					// Leaving by the close button requires a saved city; otherwise a dialog asks
					// for one, and dismissing it refreshes the config again.
					if (TextUtils.isEmpty(cityId)) {
						Dialog dialog = new AlertDialog.Builder(
								CityChooseActivity.this).setTitle(null)
								.setMessage("请选择一个城市")
								.setPositiveButton("好",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								loadRemoveSeriesData();
							}
						});
						dialog.show();
					} else {
						if (closeIsShowAcitivty) {
							startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0")));
						}
						// The payload is empty; subscribers match on the tag alone.
						EventBus.getDefault().post("", "cityChange_Event");
						finish();
					}
				}
			}
		});

		positionActionTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			if(!Tool.isFastDoubleClick()){
				
				// Before a usable fix, a click retries the location request; afterwards it applies
				// locCityId and locCityName just like a list tap.
				if (!islocEd) {
					positionActionTv.setText("定位中，请稍等···");
					LocationTool.getInstantce(MaiCheApplication.mApp).regsterLocationListener(myLocationListener);
					LocationTool.getInstantce(MaiCheApplication.mApp).getLocation();
				}else {

					currentCityId = locCityId;
					currentCityName = locCityName;

					PreferenceTool.put("CITY_ID", locCityId);
					PreferenceTool.put("CITY_NAME", locCityName);
					PreferenceTool.commit();
				
			     	if(closeIsShowAcitivty){
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0")));
				    }
		    	EventBus.getDefault().post("", "cityChange_Event");
				finish();
				}
				
		    } 
		  }
		});

	}

	private void loadRemoveSeriesData() {
		ConfigUtil.updateConfig(MaiCheApplication.mApp, ConsultantImpl.getInstance(MaiCheApplication.mApp).getConfigDao());
	}

	/**
	 * 被观察者（城市数据从改变）
	 */
	@Subscriber(tag = "hmc_cityDataChange_Event")
	private void onCityDataChange(String event){
		// Rebuilds the list from the database when another component posts the city-data-changed
		// tag.
		getCityDataFromSql();
	}
	
	/**
	 * 获取数据库里城市数据并展示
	 */
	private void getCityDataFromSql() {
		// Each call creates a new adapter, inflates a new footer and adds it to the list, then
		// binds the adapter.
		CityBeanList = impl.getCityBeanList();
		adapter = new MyAdapter();
		adapter.setInflater(LayoutInflater.from(this));
		cityTipLayout = (LinearLayout) View.inflate(this,
				R.layout.city_tip, null);
		cityList.addFooterView(cityTipLayout);
		city_tip_footer_tv = (TextView) cityTipLayout
				.findViewById(R.id.city_tip_footer_tv);
		// The footer tip text is set only when at least one city exists, so an empty table leaves
		// the footer text as inflated.
		if (CityBeanList != null && CityBeanList.size() > 0) {
			city_tip_footer_tv.setText(getResources().getText(R.string.cc_tip));
		}
		cityList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 存储城市数据
	 * 
	 * @param responseInfo
	 */
	private void saveCityData(CityBean[] responseInfo) {
		// The table is replaced only for a non-empty response, so a null or empty response keeps
		// the stored cities.
		if (responseInfo != null && responseInfo.length > 0) {
			impl.deleteAllCity();
			impl.saveCitys(responseInfo);
		}
	}

	@Override
	protected void onStop() {
		// Whatever the fields hold when the screen stops is saved, including a choice made from
		// the location or the list.
		PreferenceTool.put("CITY_ID", currentCityId);
		PreferenceTool.put("CITY_NAME", currentCityName);
		PreferenceTool.commit();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 returns cityCode and cityName extras; they are saved, added to the
		// main-screen intent as query parameters, and data is handed back to the caller through
		// setResult.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			currentCityId = data.getStringExtra("cityCode");
			currentCityName = data.getStringExtra("cityName");
			PreferenceTool.put("CITY_ID", currentCityId);
			PreferenceTool.put("CITY_NAME", currentCityName);
			PreferenceTool.commit();
	
		    Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0&cityCode="+currentCityId+"&cityName="+currentCityName));
		    if(closeIsShowAcitivty){
		    	startActivity(it);
		    }
		    setResult(RESULT_OK, data);
		    EventBus.getDefault().post("", "cityChange_Event");
		    finish();					
		}
	}

	/**
	 * 百度位置监听类
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The request is one-shot: the listener is removed and location is stopped before the
			// result is handled.
			LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
			LocationTool.getInstantce(MaiCheApplication.mApp).stop();
			Logger.i("MyLocationListener", "city  --> onReceiveLocation "
					+ location.getCity());
			String cityName = location.getCity();
			try {
				// A null city becomes empty, and the "市" character is stripped so the name can
				// match list entries.
				cityName = cityName == null ? "" : cityName.replace("市", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no city name, the same failure dialog is shown whatever hasNetWork says, and
			// the label goes back to its retry text.
			if (TextUtils.isEmpty(cityName)) {
				if (!hasNetWork) {
					PopupUtil.createAlertDialog(CityChooseActivity.this, "",
							"定位当前位置失败,请重试！","手动选择城市");
				}else {
					PopupUtil.createAlertDialog(CityChooseActivity.this, "",
							"定位当前位置失败,请重试！","手动选择城市");
				}
				positionActionTv.setText(Tool.getForStringXml(CityChooseActivity.this, R.string.cc_position_act));
				
				
			} else {

				String cCityId = "";
				String cCityName = "";
				if (CityBeanList != null) {
					 
					// A city matches when the located name contains its list name, and a later
					// match overwrites an earlier one. Example: located "AB" against list [A, AB]
					// gives AB; against [AB, A] it gives A.
					for (CityBean city : CityBeanList) {
						if(cityName.indexOf(city.getCityName())!=-1){
							
						   cCityId = city.getCityId();
						   cCityName = city.getCityName();
						}
					}
					
				}
				if (!TextUtils.isEmpty(cCityId)) {
					locCityId = cCityId;
					locCityName = cCityName;
					islocEd = true;
					positionActionTv.setText(cityName);
					positionActionTv.setTextColor(getResources().getColor(R.color.black_tip));
					positionActionTv.setClickable(true);
					
				}else {
                    islocEd = true;
					positionActionTv.setText(cityName +"(暂未开通)");
					positionActionTv.setTextColor(getResources().getColor(R.color.greyFont));
					positionActionTv.setClickable(false);
					PopupUtil.showToast(CityChooseActivity.this, cityName+"尚未开通服务，更多城市正在开通中...");
				}

			}
		}

	}

	/**
	 * adpter 选择数据
	 * 
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
        /**
         * Holds every holder the adapter has created, so a tap can clear the mark on all inflated
         * rows and not just the tapped one.
         */
        private List<ViewHolder> viewList=new ArrayList<ViewHolder>();
		public void setInflater(LayoutInflater flater) {
			inflater = flater;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows, so the list stays empty until data is loaded.
			return CityBeanList==null?0:CityBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cc_listview, null);
				viewHolder.mTextView = (TextView) convertView.findViewById(R.id.city_tv);
				viewHolder.coItemRBImg=(ImageView)convertView.findViewById(R.id.coItemRB_img);
				viewHolder.cityLayout=(RelativeLayout)convertView.findViewById(R.id.cityLayout);
              viewHolder.space=(Space)convertView.findViewById(R.id.space);
				convertView.setTag(viewHolder);
				viewList.add(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The spacer is hidden on the last row only; with 5 cities, position 4 has no spacer.
			if(position==(CityBeanList.size()-1))
			{
				viewHolder.space.setVisibility(View.GONE);
			}else
			{
				viewHolder.space.setVisibility(View.VISIBLE);
			}
			final String cityName=CityBeanList.get(position).getCityName();
			viewHolder.mTextView.setText(cityName);
            final String cityId=CityBeanList.get(position).getCityId();
			// A row is marked only when nowCityId is set and equals the row's city id.
			if(!TextUtils.isEmpty(nowCityId) && cityId.equals(nowCityId)){
				viewHolder.coItemRBImg.setBackgroundResource(R.drawable.selected);
			}
			else{
				viewHolder.coItemRBImg.setBackgroundResource(R.drawable.select_not);
			}
			final ViewHolder holder=viewHolder;
			viewHolder.cityLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				if (!Tool.isFastDoubleClick()) {
					// All marks are cleared before the tapped row is marked, because recycled rows
					// may still carry an old mark.
					for(ViewHolder h:viewList)
					{
						h.coItemRBImg.setBackgroundResource(R.drawable.select_not);
					}
					nowCityId=cityId;
					holder.coItemRBImg.setBackgroundResource(R.drawable.selected);
					currentCityId = cityId;
					PreferenceTool.put("CITY_ID", currentCityId);
					currentCityName = cityName;
					PreferenceTool.put("CITY_NAME",	currentCityName);
					PreferenceTool.commit();
                    if(closeIsShowAcitivty){
				    	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0")));
                	}
					EventBus.getDefault().post("", "cityChange_Event");
					finish();
				}
				}
			});
			return convertView;
		}
		/**
		 * Releases the holder references; onDestroy calls it.
		 */
		public void clear(){
			viewList.clear();
		}
		private class ViewHolder{
			
			ImageView coItemRBImg;
			TextView mTextView;
			RelativeLayout cityLayout;
            Space space;
		}
	
	}

	@Override
	protected void onDestroy() {
		// Location is stopped here as well, because onDestroy can run before any fix has arrived
		// and removed the listener.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		LocationTool.getInstantce(MaiCheApplication.mApp).removeLocationListener(myLocationListener);
		LocationTool.getInstantce(MaiCheApplication.mApp).stop();
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("MyLocationListener", "onResume()");
		// Paired with onActivityEnd in onPause, so statistics see one start and one end for each
		// visible period.
		StatisticalCollection.onActivityStart(this, this.getClass().getName());
	}
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// The screen finishes first; the main screen is then opened only when isShowOther is true
    	// and a city id is known.
    	if(closeIsShowAcitivty && !TextUtils.isEmpty(currentCityId)){
    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("yiche.adviser://showmain?p=0")));   		
    	}
    }
	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this, this.getClass().getName());
	}

}
