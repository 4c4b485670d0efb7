/*
 * Runs a three-step car picker: brands, then series of the tapped brand, then cars of the tapped
 * series grouped by model year. Each level is drawn first from the local store in CarBasicImpl,
 * and a REST request then saves fresh data to that store and reloads the view from it. The brand,
 * series and car fields, together with currentID, hold the selection as it builds up. The bottom
 * bar returns that selection to the caller, and the close buttons step back a level and clear what
 * lay below it.
 */
package com.talnezo.consultant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.adapter.CarListAdapter;
import com.talnezo.consultant.adapter.CarSeriesAdapter;
import com.talnezo.consultant.adapter.MasterBrandistAdapter_section;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.bean.CarSeriesBean;
import com.talnezo.consultant.bean.ConsultantMainBrandResultBean;
import com.talnezo.consultant.bean.MasterBean;
import com.talnezo.consultant.bean.response.BrandAndSerialResponseBean;
import com.talnezo.consultant.impl.CarBasicImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.view.PinnedPullToRefreshListView;
import com.talnezo.consultant.view.SideBar;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 选择车型
 */
public class ChooseCar extends SystemBarTintMaiCheFragmentActivity implements
		View.OnClickListener {
	private Button cancelBtn;

	private PinnedPullToRefreshListView lvBrand;
	private PinnedPullToRefreshListView lvSeries;
	private PinnedPullToRefreshListView lvCarList;
	private TextView selectedYearTv;

	private ProgressBar pbTitle;
	/**
	 * Used to inflate one tab view per model year in resloveCarListData.
	 */
	LayoutInflater mInflater;
	/**
	 * Read once from the "CITY_ID" preference in onCreate; brand and series requests and caches
	 * use it, while the car-list path reads the preference again on each call.
	 */
	private String cityId;
	private SideBar mSideBar;
	private TextView dialog;

	private CarBasicImpl carBasicImpl;
	private android.view.View layout_carseries;
	private android.view.View layout_brand;
	private android.widget.RelativeLayout brandInfo;
	private android.widget.RelativeLayout carsInfo;
	private android.view.View layout_carList;
	private android.widget.LinearLayout yearLayout;
	private android.widget.TextView brandNameTv;
	private com.facebook.drawee.view.SimpleDraweeView img_carLogo;
	private com.facebook.drawee.view.SimpleDraweeView img_brandLogo;
	private android.widget.TextView txt_brandName;
	private android.widget.TextView txt_carName;
	private android.widget.ImageButton imbtn_CloseCarSeries;
	private android.widget.ImageButton carsbtn_Close;
	/**
	 * Flat brand list from the local store, kept so the side bar can find the first brand whose
	 * English name starts with a touched letter.
	 */
	List<MasterBean> masterBeanList;

	private RelativeLayout select_r;
	private CarSeriesAdapter seriesAdapter;
	private String masterBrandId;
	private String masterBrandName = "";
	/**
	 * Set when a series is tapped and cleared to "" when stepping back to brands; the bottom bar
	 * returns a result only while it is non-empty.
	 */
	private String carSerialId;
	private String carSerialIdName = "";
	private String carId = "";
	private String carName = "";
	private String year;
	/**
	 * Adapter index of the car last tapped in the current list, or -1 when none; it is reset on a
	 * new series or a year tab so a stale index never points into a different list.
	 */
	private int currentID = -1;

	/**
	 * Passed as the result code to setResult when a selection is returned, and compared as a
	 * request code in onActivityResult.
	 */
	private static final int REQUEST_CHOOSECAR = 110;

	private MasterBrandistAdapter_section consultant_brandistAdapter;

	private CarListAdapter carListAdapter;
	private List<String> yearList;

	/**
	 * Each adapter starts on an empty LinkedHashMap, whose insertion order keeps the section
	 * order. The cached brands are shown at once, and the remote request then refreshes the store
	 * and redraws the list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecar);
		EventBus.getDefault().register(this);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		cityId = PreferenceTool.get("CITY_ID");
		yearList = new ArrayList<String>();
		/** 品牌信息*/
		carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.mApp);
		Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<String, List<MasterBean>>();
		consultant_brandistAdapter = new MasterBrandistAdapter_section(
				getLayoutInflater(), BrandBeanList);
		/** 车型信息*/
		Map<String, List<CarListBean>> cityMap = new LinkedHashMap<String, List<CarListBean>>();
		carListAdapter = new CarListAdapter(this, getLayoutInflater(), cityMap);
		initViews();
		lvBrand.setAdapter(consultant_brandistAdapter);
		// Local load comes before the remote one, so the list and side bar fill from the cache
		// even when the network call fails.
		loadLocalBranData();
		loadRemoteBranData();
		Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();
		seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), map);
		lvSeries.setAdapter(seriesAdapter);
		lvCarList.setAdapter(carListAdapter);
		lvBrand.setSelected(true);
		lvCarList.setSelected(true);

		mSideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(dialog);
		mSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s, Object o) {
						try {

							if (masterBeanList != null) {
								// No rendered row means nothing can be scrolled yet, so the touch
								// is ignored.
								if (lvBrand.getChildAt(0) == null) {
									return;
								}
								int rowHeight = lvBrand
										.getChildAt(0).getMeasuredHeight();
								// Takes the first brand whose English name starts with the touched
								// letter. The header views are added to its index, so the
								// selection lands on the list row.
								for (int i = 0; i < masterBeanList.size(); i++) {
									if (masterBeanList.get(i).getMBrandEname()
											.startsWith(s)) {
										int y = i * rowHeight;
										if (i != 0) {
											y = y + lvBrand.getDividerHeight();
										}
										setListViewPos(lvBrand
												.getHeaderViewsCount() + i);
										return;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void setListViewPos(int pos) {
		lvBrand.setSelection(pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticalCollection.onActivityStart(this,this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this,this.getClass().getName());
	}

	/**
	 * Unregisters before super.onDestroy, balancing the EventBus registration in onCreate.
	 */
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initViews() {
		cancelBtn = (Button) this.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);

		lvBrand = (PinnedPullToRefreshListView) findViewById(R.id.lv_brand);
		/** 选择车系 */
		layout_carseries = this.findViewById(R.id.layout_carseries);
		/** 返回品牌 */
		imbtn_CloseCarSeries = (ImageButton) findViewById(R.id.imbtn_Close);
		imbtn_CloseCarSeries.setOnClickListener(this);
		imbtn_CloseCarSeries.setVisibility(View.VISIBLE);
		img_brandLogo = (SimpleDraweeView) findViewById(R.id.img_brandLogo);
		txt_brandName = (TextView) findViewById(R.id.txt_brandName);
		layout_brand = this.findViewById(R.id.layout_brand);
		/** 选择车型 */
		layout_carList = this.findViewById(R.id.layout_carList);
		brandInfo = (android.widget.RelativeLayout) findViewById(R.id.brandInfo);
		carsInfo = (android.widget.RelativeLayout) findViewById(R.id.carsInfo);
		yearLayout = (LinearLayout) findViewById(R.id.yearLayout);
		pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
		brandNameTv = (android.widget.TextView) findViewById(R.id.brandNameTv);
		txt_carName = (android.widget.TextView) findViewById(R.id.txt_carName);
		img_carLogo = (SimpleDraweeView) findViewById(R.id.img_carLogo);
		carsbtn_Close = (android.widget.ImageButton) findViewById(R.id.carsbtn_Close);
		carsbtn_Close.setOnClickListener(this);
		pbTitle.setMax(100);

		lvSeries = (PinnedPullToRefreshListView) findViewById(R.id.lv_series_list);
		// Both series and car lists get a blank header view, which is why their click handlers
		// subtract one from the position.
		lvSeries.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.component_series_pinner, lvSeries, false));
		lvSeries.addHeaderView(new View(getApplicationContext()));
		select_r = (RelativeLayout) this.findViewById(R.id.select_r);

		lvCarList = (PinnedPullToRefreshListView) findViewById(R.id.lv_car_list);
		lvCarList.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.component_series_pinner, lvCarList, false));
		lvCarList.addHeaderView(new View(getApplicationContext()));

		lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View itemView,
					int position, long id) {
				// Opens the series level for the tapped brand: cached series first, then a remote
				// refresh whose callback reloads them under masterBrandId.
				if (position >= 0) {
					MasterBean brand = consultant_brandistAdapter
							.getItemAtPosition(position);
					txt_brandName.setText(brand.getMBrandName());
					masterBrandId = brand.getMBrandId();
					masterBrandName = brand.getMBrandName();
					BitmapHelp.display(img_brandLogo, brand.getLogo());
					loadLocalSeriesData(masterBrandId);
					loadRemoveSeriesData(masterBrandId);
					layout_carseries.setVisibility(View.VISIBLE);
					layout_brand.setVisibility(View.GONE);
					lvSeries.setVisibility(View.VISIBLE);
				}

			}

		});
		lvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position minus one skips the blank header added in initViews.
				CarSeriesBean bean = seriesAdapter
						.getItemAtPosition(position - 1);
				brandNameTv.setText(bean.getBrandName());
				brandNameTv.setTag(bean.getBrandName());
				txt_carName.setText(bean.getSerialName());
				BitmapHelp.display(img_carLogo, bean.getSerialPhoto());
				carsbtn_Close = (ImageButton) findViewById(R.id.carsbtn_Close);
				// The previous series' years and cars are cleared before the new request, so they
				// are not shown while it loads; the index of its tapped car goes with them.
				yearList.clear();
				yearLayout.removeAllViews();
				currentID = -1;
				if (carListAdapter != null) {
					carListAdapter.setData(new HashMap<String, List<CarListBean>>());
					carListAdapter.notifyDataSetChanged();
				}
				loadLocalCarsData(bean.getSerialID());
				// The city is read from preferences again here, and the success callback reads it
				// the same way, so parsed cars are stored under the city this request was sent
				// for.
				loadRemoteCarListData(PreferenceTool
						.get("CITY_ID"), bean
						.getSerialID());
				carSerialId = bean.getSerialID();
				carSerialIdName = bean.getSerialName();
				layout_carList.setVisibility(View.VISIBLE);
				select_r.setVisibility(View.VISIBLE);
				lvSeries.setVisibility(View.GONE);
			}
		});
		lvCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Toggle rule: all flags are cleared and the tapped car is selected, except that a
				// second tap on the same car deselects it. For example, tapping index 2 twice sets
				// carId on the first tap and empties carId, carName and year on the second.
				if (position - 1 >= 0) {
					CarListBean bean = carListAdapter
							.getItemAtPosition(position - 1);
					if (currentID != -1) {
						// The flag is read before the loop below clears every item, so the earlier
						// state of this car is still known.
						boolean currentSelect = carListAdapter
								.getItemAtPosition(currentID).getIsselected();
						for (int i = 0; i < carListAdapter.getCount(); i++) {
							carListAdapter.getItemAtPosition(i)
									.setIsselected(false);
						}
						if (currentID == position - 1) {

							if (!currentSelect) {
								carListAdapter
										.getItemAtPosition(currentID)
										.setIsselected(true);
								carId = bean.getCarId();
								carName = bean.getCarName();
								year = bean.getYearType();
							} else {
								carListAdapter
										.getItemAtPosition(currentID)
										.setIsselected(false);
								carId = "";
								carName = "";
								year="";
							}

						} else {
							bean.setIsselected(true);
							carId = bean.getCarId();
							carName = bean.getCarName();
							year = bean.getYearType();
						}
					} else {
						bean.setIsselected(true);
						carId = bean.getCarId();
						carName = bean.getCarName();
						year = bean.getYearType();
					}
					currentID = position - 1;
					carListAdapter.notifyDataSetChanged();
				}
			}

		});

		select_r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the series even when no car is picked, with carId, carName and year then
				// "". The result code is REQUEST_CHOOSECAR, not RESULT_OK.
				if(!carSerialId.equals("")){
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("masterBrandId", masterBrandId);
					bundle.putString("masterBrandName", masterBrandName);
					bundle.putString("carSerialId", carSerialId);
					bundle.putString("carSerialIdName", carSerialIdName);
					bundle.putString("carId", carId);
					bundle.putString("carName", carName);
					bundle.putString("year",year);
					intent.putExtras(bundle);
					setResult(REQUEST_CHOOSECAR, intent);
					/** 埋点： 完成*/
					StatisticalCollection.onEvent(MaiCheApplication.mApp,
							"selectcar_click_complete", null, CalnenixDC.WTEventType.Click, "ChooseCar");
					finish();
				} catch (Exception e) {
				}
			}
			}
		});
	}

	/**
	 * Only a child result with this request code and RESULT_OK is forwarded. This activity then
	 * finishes with RESULT_OK and no extras.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQUEST_CHOOSECAR && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Rebuilds the brand sections and side-bar letters from the store. It runs at start and again
	 * after the remote brand list has been saved.
	 */
	private void loadLocalBranData() {
		masterBeanList = carBasicImpl.getMasterBrandWithCity(cityId);
		Map<String, List<MasterBean>> consultant_datas = new LinkedHashMap<String, List<MasterBean>>();
		List<String> tempFirstConsultant = setSectionBrandData(consultant_datas,
				masterBeanList);
		consultant_brandistAdapter.setData(consultant_datas);
		lvBrand.setAdapter(consultant_brandistAdapter);
		SetSideBar(tempFirstConsultant, mSideBar);

	}

	/**
	 * The adviser id is sent as the fixed string "0". The response goes to
	 * loadRemoteBrandDataCallBack.
	 */
	private void loadRemoteBranData() {
		RESTHttp<ConsultantMainBrandResultBean> http = new RESTHttp<ConsultantMainBrandResultBean>(
				this, loadRemoteBrandDataCallBack,
				ConsultantMainBrandResultBean.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("cityId", cityId);
		/** 记录选择顾问 */
		/**
		 * 目前没有记录
		 * */
		String consultantId = "0";
		values.put("AdviserId", consultantId);
		values.put("clientVersion", Tool.getVersionCode());
		http.doSend("http://api.carpicker.example/Adviser/GetMasterList", values,
				RESTHttp.HttpMethod.GET, false);
	}

	/**
	 * Creates the adapter only if none exists; otherwise it swaps the data in. Either way the
	 * adapter is set on lvSeries again.
	 */
	private void loadLocalSeriesData(String masterBrandId) {
		Map<String, List<CarSeriesBean>> datas = carBasicImpl.getCarSeriesList(
				masterBrandId, cityId);

		if (seriesAdapter == null) {
			seriesAdapter = new CarSeriesAdapter(getLayoutInflater(), datas);
		} else {
			seriesAdapter.setData(datas);
		}
		lvSeries.setAdapter(seriesAdapter);
	}

	private void loadLocalCarsData(String masterSerialId) {

	}

	/**
	 * Stores the request in serialHttp. Its callback reloads series for the masterBrandId field,
	 * which is the brand tapped most recently.
	 */
	private void loadRemoveSeriesData(String masterBrandId) {
		serialHttp = new RESTHttp<BrandAndSerialResponseBean>(this,
				loadRemoteSerialDataCallBack, BrandAndSerialResponseBean.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("cityId", cityId);
		values.put("BrandId", masterBrandId);
		values.put("clientVersion", Tool.getVersionCode());
		serialHttp.doSend("http://api.carpicker.example/Adviser/GetSerialList", values,
				RESTHttp.HttpMethod.GET, false);
	}

	private RESTHttp<BrandAndSerialResponseBean> serialHttp;

	/**
	 * Each branch is guarded by Tool.isFastDoubleClick, so a second tap arriving too quickly is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		/** 取消 */
		case R.id.btn_cancel:
			if (!Tool.isFastDoubleClick()) {
				finish();
			}
			break;
		/** 顶部返回，选择品牌 */
		case R.id.imbtn_Close:
			if (!Tool.isFastDoubleClick()) {
				// Going back to brands drops both the series and the car choice, so select_r
				// cannot return a series the user has left.
				carSerialId = "";
				carSerialIdName = "";
				carId="";
				carName="";
				year="";
				layout_carList.setVisibility(View.GONE);
				select_r.setVisibility(View.GONE);
				layout_carseries.setVisibility(View.GONE);
				lvSeries.setVisibility(View.GONE);
				layout_brand.setVisibility(View.VISIBLE);
			}
			break;
		/** 顶部返回，选择车系 */
		case R.id.carsbtn_Close:
			if (!Tool.isFastDoubleClick()) {
				// Going back to series keeps the brand and series but drops the car choice.
				carId="";
				carName="";
				year="";
				lvSeries.setVisibility(View.VISIBLE);
				layout_carList.setVisibility(View.GONE);
				select_r.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Also copies carSerialId into the field, which the success callback passes on. The parsed
	 * list is therefore saved under the series requested most recently.
	 */
	private void loadRemoteCarListData(String cityId, String carSerialId) {
		RESTHttp<JSONObject> http = new RESTHttp<JSONObject>(this,
				loadRemoteCarListDataCallBack, JSONObject.class);
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CityId", cityId);
		values.put("CarSerialId", carSerialId);
		this.carSerialId = carSerialId;
		values.put("clientVersion", Tool.getVersionCode());
		http.doSend("http://api.carpicker.example/Adviser/GetCarlList", values, RESTHttp.HttpMethod.GET,
				false);
	}

	private RESTCallBack<JSONObject> loadRemoteCarListDataCallBack = new RESTCallBack<JSONObject>() {

		@Override
		public void onSuccess(JSONObject responseInfo) {
			// An empty JSON object is skipped, leaving the cleared list from the series tap in
			// place.
			if (responseInfo != null && responseInfo.length() > 0) {
				resloveCarListData(responseInfo, PreferenceTool
						.get("CITY_ID"), carSerialId);
			}
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteCarListData", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Maps download progress onto 20..100, after the 20 set in onStart. For example, 50 of
			// 200 bytes gives 50*80/200 + 20 = 40.
			int p = (int) (current * 80 / total) + 20;
			pbTitle.setProgress(p);
		}

		@Override
		public void onStart() {
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}

		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(ChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
		}

	};

	/** 获取车型列表数据 */
	private void resloveCarListData(JSONObject json, String cityId,
			String carSerialId) {
		try {
			yearList.clear();
			Map<String, Map<String, List<CarListBean>>> allmap = new LinkedHashMap<String, Map<String, List<CarListBean>>>();
			Map<String, List<CarListBean>> tempmap = new LinkedHashMap<String, List<CarListBean>>();
			List<CarListBean> tempcarList = new ArrayList<CarListBean>();
			JSONObject carListJson = json.getJSONObject("CarList");
			@SuppressWarnings("rawtypes")
			Iterator it = carListJson.keys();
			while (it.hasNext()) {
				String key = it.next().toString();// 获取车辆年款，比如2015款
				yearList.add(key);
				JSONArray yearTypeListJson = (JSONArray) carListJson.get(key);// 获取该年款对应的车型信息array，该array的每个元素为一个jsonobject
				Map<String, List<CarListBean>> map = new LinkedHashMap<String, List<CarListBean>>();
				for (int i = 0; i < yearTypeListJson.length(); ++i) {
					JSONObject carTypeObject = new JSONObject(yearTypeListJson
							.get(i).toString());
					Iterator itType = carTypeObject.keys();
					while (itType.hasNext()) {
						String typeKey = itType.next().toString();// typeKey是该车辆年款下对应的车型,比如2.0L 手自一体 进取版
						JSONArray carTypeListJson = (JSONArray) carTypeObject
								.get(typeKey);// 将该车型对应的子车型信息添加到一个list集合中。
						List<CarListBean> carList = new ArrayList<CarListBean>();
						for (int j = 0; j < carTypeListJson.length(); ++j) {
							JSONObject obj = (JSONObject) carTypeListJson
									.get(j);
							CarListBean b = new CarListBean();
							b.setCarDetail(obj.optString("CarDetail",""));
							b.setCarGearbox(obj.optString("CarGearbox",""));
							// optInt yields 0 when "CarID" is missing, so such a car gets the id
							// "0".
							b.setCarId("" + obj.optInt("CarID"));
							b.setCarName(obj.optString("CarName",""));
							b.setCarReferPrice(obj.optString("CarReferPrice",""));
							b.setYearType(obj.optString("YearType",""));
							carList.add(b);
							tempcarList.add(b);
						}
						map.put(typeKey, carList);
						tempmap.put(typeKey, carList);
					}
					// The same per-year map object is put again for each array element, so the
					// year ends up holding all trims from every element.
					allmap.put(key, map);
				}

			}

			// The list shown is read back from the store by updateCarListAdapter rather than taken
			// from this parse, so the two must use the same city, series and year keys.
			carBasicImpl.saveCarListInfo(cityId, carSerialId, allmap);
			yearLayout.removeAllViews();
			ComparatorUser comparator = new ComparatorUser();
			// Sorted descending as plain strings, so four-digit years come out numerically:
			// "2014", "2016", "2015" becomes "2016", "2015", "2014".
			Collections.sort(yearList, comparator);
			for (int i = 0; i < yearList.size(); ++i) {
				View yearItemView = mInflater.inflate(R.layout.year_item, null);
				final TextView yearTV = (TextView) yearItemView
						.findViewById(R.id.yearTV);
				yearTV.setText(yearList.get(i) + "款");
				yearTV.setTag(yearList.get(i));
				yearTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switching year clears the car choice and currentID, since the indexes
						// belong to the other year's list. The previous tab is restyled through
						// selectedYearTv, which the first tab sets below.
						currentID = -1;
						carId = "";
						carName = "";
						year = "";
						selectedYearTv.setTextColor(getResources().getColor(
								R.color.black));
						selectedYearTv
								.setBackgroundResource(R.color.white);
						selectedYearTv = ((TextView) v);
						((TextView) v).setTextColor(getResources().getColor(
								R.color.c_org1_font));
						v.setBackgroundResource(R.drawable.car_select_line);
						updateCarListAdapter(cityId, carSerialId,
								(String) v.getTag());

					}
				});
				yearLayout.addView(yearItemView);
				// The first, newest year is selected and loaded automatically, and it becomes the
				// tab that later clicks restyle.
				if (i == 0) {
					yearTV.setSelected(true);
					selectedYearTv = yearTV;
					yearTV.setTextColor(getResources()
							.getColor(R.color.c_org1_font));
					yearTV.setBackgroundResource(R.drawable.car_select_line);
					updateCarListAdapter(cityId, carSerialId, yearList.get(0));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the trim → cars map for one year from the store and notifies the list. The adapter is
	 * created only if missing.
	 */
	private void updateCarListAdapter(String cityId, String carSerialId,
			String year) {
		Map<String, List<CarListBean>> map = carBasicImpl.getCarListInfo(
				cityId, carSerialId, year);
		if (carListAdapter == null) {
			carListAdapter = new CarListAdapter(this, getLayoutInflater(), map);
		} else {
			carListAdapter.setData(map);
		}
		carListAdapter.notifyDataSetChanged();
	}

	/**
	 * 计算品牌字母分类
	 */
	private List<String> setSectionBrandData(
			Map<String, List<MasterBean>> datas, List<MasterBean> masterBeanList) {
		// 字母排序
		List<String> tempFirst = new ArrayList<String>();
		try {
			// "-1" differs from any single-character letter, so the first brand always opens a
			// group.
			String titlename = "-1";
			List<MasterBean> templist = new ArrayList<MasterBean>();
			for (int i = 0; i < masterBeanList.size(); i++) {
				String tempEname = masterBeanList.get(i).getMBrandEname();

				tempFirst.add(tempEname.substring(0, 1));
				String tempname = tempEname.substring(0, 1);
				if (!titlename.equals(tempname)) {
					templist = new ArrayList<MasterBean>();
					titlename = tempname;
					templist.add(masterBeanList.get(i));
					datas.put(titlename, templist);
				} else {
					datas.get(titlename).add(masterBeanList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempFirst;

	}

	/**
	 * Removes duplicate letters through a set and sorts them with a Chinese-locale Collator before
	 * passing them to the side bar. For example, [A, B, B] becomes [A, B].
	 */
	private void SetSideBar(List<String> tempFirst, SideBar sideBar) {
		Set<String> set = new HashSet<String>();
		set.addAll(tempFirst);
		List<String> listNoRepeat = new ArrayList<String>();
		listNoRepeat.addAll(set);
		String[] results = listNoRepeat.toArray(new String[listNoRepeat.size()]);
		Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
		Arrays.sort(results, comparator);
		if (sideBar != null)
			sideBar.setB(results);
	}

	/**
	 * Orders year strings in reverse natural order by returning year1.compareTo(year0), so newer
	 * years come first.
	 */
	class ComparatorUser implements Comparator {

		public int compare(Object lhs, Object rhs) {
			String year0 = (String) lhs;
			String year1 = (String) rhs;

			// 年款倒序
			int flag = year1.compareTo(year0);
			if (flag == 0) {
				return year1.compareTo(year0);
			} else {
				return flag;
			}
		}
	}

	public void CannotClick() {

	}

	/**
	 * On success, saves the returned brand and serial lists for cityId, then redraws the series
	 * from the store for the current masterBrandId.
	 */
	private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

		@Override
		public void onSuccess(BrandAndSerialResponseBean responseInfo) {
			if (responseInfo != null) {
				if (responseInfo.getBrandList() != null) {
					carBasicImpl.saveBrandInfo(responseInfo.getBrandList(),
							cityId);
				}
				if (responseInfo.getSerialList() != null) {
					carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(),
							cityId);
				}
				loadLocalSeriesData(masterBrandId);
			}
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			int p = (int) (current * 80 / total) + 20;
			pbTitle.setProgress(p);
		}

		@Override
		public void onStart() {
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}

		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(ChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
		}

	};
	/** 获取品牌列表 **/
	private RESTCallBack<ConsultantMainBrandResultBean> loadRemoteBrandDataCallBack = new RESTCallBack<ConsultantMainBrandResultBean>() {

		@Override
		public void onSuccess(ConsultantMainBrandResultBean responseInfo) {
			if (responseInfo != null && responseInfo.getMasterBrands() != null
					&& responseInfo.getMasterBrands().length > 0) {
				carBasicImpl.saveMasterBrandList(responseInfo.getMasterBrands(),
						cityId);
				carBasicImpl.saveBrandRelevanceMasterBrandALL(
						responseInfo.getMasterBrands(), cityId);
				loadLocalBranData();
				mSideBar.setVisibility(View.VISIBLE);
			} else {
				mSideBar.setVisibility(View.GONE);
			}
			pbTitle.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteBrandDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			int p = (int) (current * 80 / total) + 20;
			pbTitle.setProgress(p);
		}

		@Override
		public void onStart() {
			pbTitle.setProgress(20);
			pbTitle.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopped() {
			pbTitle.setVisibility(View.GONE);
		}

		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(ChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
		}

	};
}
