/*
 * Runs a three-step car picker inside one fragment: brand, then series, then a single car chosen
 * by model year, moving between the steps by showing and hiding lists. Brands are read from the
 * local car store for the consultant type, consultant id and city, then grouped into first-letter
 * sections that also feed a side index bar. Tapping a brand shows the stored series at once and
 * requests fresh series, which are saved and read back. Tapping a series requests its car list,
 * which is parsed, saved per year and shown one year at a time behind year buttons. The chosen ids
 * and names sit in fields until the confirm bar packs them into a Bundle for OnDone, while both
 * requests report progress through onProgress.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.adapter.CarListAdapter;
import com.talnezo.consultant.adapter.CarSeriesAdapter;
import com.talnezo.consultant.adapter.MasterBrandistAdapter_section;
import com.talnezo.consultant.bean.CarListBean;
import com.talnezo.consultant.bean.CarSeriesBean;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChooseCarFragment extends BaseFragment {

	/**
	 * Set only by the argument constructor; it serves as the context for both REST requests, the
	 * car list adapter and the error toasts.
	 */
	public Context mContext;

	private CarBasicImpl carBasicImpl;
	private PinnedPullToRefreshListView lvBrand,lvCarList,lvSeries;
	private RelativeLayout carsInfo,brandInfo;
	private RelativeLayout select_r;
	private LinearLayout yearLayout;
	private SimpleDraweeView img_brandLogo, img_carLogo;
	private TextView txt_brandName,txt_carName;
	private View layout_brand, layout_carList,layout_carseries;
	private ImageButton imbtn_CloseCarSeries;
	private ImageButton carsbtn_Close;
	private TextView brandNameTv;
	private TextView dialog;
	private RESTHttp<BrandAndSerialResponseBean> serialHttp;
	private MasterBrandistAdapter_section consultant_brandistAdapter;
	private CarSeriesAdapter seriesAdapter;
	private CarListAdapter carListAdapter;
	private String masterBrandId;
	private String masterBrandName = "";
	private String carSerialId;
	private String carSerialIdName = "";
	private String carId = "";
	private String carName = "";
	private String year;
	/**
	 * Index of the last tapped car row, counted without the list's header view; -1 means no row
	 * has been tapped since the list or year changed.
	 */
	private int currentID = -1;
	/**
	 * Compared with "Adviser" to choose the analytics event, and passed to the local store to
	 * filter brands and series.
	 */
	private String ConsultantType = "";
	private String cityId;
	private String Consultant_ID = "";
	/**
	 * Flat brand list from the last local load; the side bar searches it by English name to find
	 * where to jump.
	 */
	List<MasterBean> masterBeanList;
	private SideBar mSideBar;
	/**
	 * Year keys from the last car list reply, sorted newest first before the year buttons are
	 * built.
	 */
	private List<String> yearList;
	/**
	 * The year button now highlighted, so the next tap can reset its colours; it is set when the
	 * first button is built.
	 */
	private TextView selectedYearTv;
	LayoutInflater mInflater;
	private View rootview;

	/**
	 * Each of the three callbacks may be null, and every call site checks for that first.
	 */
	private OnDone interface_ondone = null;
	private onProgress interface_onProgress = null;
	private onCreateViewed interface_onCreateViewed = null;
	/**
	 * Receives the confirmed choice under the keys masterBrandId, masterBrandName, carSerialId,
	 * carSerialIdName, carId, carName and year.
	 */
	public interface OnDone {
		public abstract void OnDoneData(Bundle arg0);
	}

	/**
	 * Gets a value from 20 to 100 and whether a request is still running: 20 on start, 20 to 100
	 * while loading, and 100 with false when a request ends in any way.
	 */
	public interface onProgress {
		public abstract void onProgress(int up, boolean loading);
	}

	/**
	 * Called at the end of onCreateView, once every view and adapter exists.
	 */
	public interface onCreateViewed {
		public abstract void OnCreateDone();
	}

	/**
	 * For the system's re-instantiation; ConsultantChooseCar builds its pages with the constructor
	 * below, which gives the type, the consultant and the callbacks.
	 */
	public ChooseCarFragment() {
	}

	/**
	 * The arguments are kept only in fields, so an instance built by the no-argument constructor
	 * has a null context, null callbacks and an empty type.
	 */
	public ChooseCarFragment(Context context, String type,
			String _Consultant_ID, OnDone ondone, onProgress onprogress, onCreateViewed oncreateViewed) {
		this.mContext = context;
		interface_ondone = ondone;
		interface_onProgress = onprogress;
		interface_onCreateViewed = oncreateViewed;
		initChooseCarFragment(type, _Consultant_ID);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onRefresh();
	}

	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		rootview = inflater
				.inflate(R.layout.choosecar_list_layout, container, false);
		// The city is read once per view creation and then used by the brand, series and
		// series-request calls; the car list request reads CITY_ID again when it is sent.
		cityId = PreferenceTool.get("CITY_ID");
		yearList = new ArrayList<String>();
		carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.mApp);
		// lvBrand Adapter
		Map<String, List<MasterBean>> BrandBeanList = new LinkedHashMap<String, List<MasterBean>>();
		// The brand adapter has to exist before loadLocalBranData below, because that method fills
		// it with setData and attaches it to lvBrand.
		consultant_brandistAdapter =new MasterBrandistAdapter_section(getMaiCheActivity().getLayoutInflater(),BrandBeanList);
		//carList adapter
		Map<String, List<CarListBean>> cityMap = new  LinkedHashMap<String, List<CarListBean>>();
		carListAdapter = new CarListAdapter(mContext, getMaiCheActivity().getLayoutInflater(),cityMap);
		// initViews must run before the loads, since loadLocalBranData uses lvBrand and mSideBar,
		// which it looks up.
		initViews();
		loadLocalBranData();
		//series Adapter
		Map<String, List<CarSeriesBean>> map = new LinkedHashMap<String, List<CarSeriesBean>>();
		// Starts empty; loadLocalSeriesData fills it once a brand is tapped.
		seriesAdapter = new CarSeriesAdapter(getMaiCheActivity()
				.getLayoutInflater(), map);
		lvSeries.setAdapter(seriesAdapter);
		//car list Adapter
		lvCarList.setAdapter(carListAdapter);
		lvBrand.setSelected(true);
		
		// Jumps the brand list to the first brand whose English name starts with the touched
		// letter; with no brands or no row laid out yet, it does nothing.
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String letter, Object tag) {

				try {
					if (masterBeanList != null
							&& lvBrand.getChildAt(0) != null) {
						int itemHeight = lvBrand.getChildAt(0)
								.getMeasuredHeight();

						for (int i = 0; i < masterBeanList.size(); i++) {
							if (masterBeanList.get(i).getMBrandEname()
									.startsWith(letter)) {
                                int y = itemHeight * i;
                                if (i!=0) {
                                    y += lvBrand.getDividerHeight();
                                }
								// The index counts rows of the flat brand list, then adds the
								// header count so it points at the matching list row.
								lvBrand.setSelection(i + lvBrand.getHeaderViewsCount());
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (interface_onCreateViewed != null) {
			interface_onCreateViewed.OnCreateDone();
		}
		return rootview;
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		lvBrand = (PinnedPullToRefreshListView) rootview
				.findViewById(R.id.lv_brand);

		mSideBar = (SideBar) rootview.findViewById(R.id.sidebar);
		dialog = (TextView) rootview.findViewById(R.id.dialog);
		mSideBar.setTextView(dialog);
		layout_carseries = rootview.findViewById(R.id.layout_carseries);
		imbtn_CloseCarSeries = (ImageButton) rootview
				.findViewById(R.id.imbtn_Close);
		// Both close buttons use the fragment's own onClick, which tells them apart by view id.
		imbtn_CloseCarSeries.setOnClickListener(this);
		imbtn_CloseCarSeries.setVisibility(View.VISIBLE);
		// 顶部品牌
		img_brandLogo = (SimpleDraweeView) rootview
				.findViewById(R.id.img_brandLogo);
		txt_brandName = (TextView) rootview.findViewById(R.id.txt_brandName);
		layout_brand = rootview.findViewById(R.id.layout_brand);
		layout_carList = rootview.findViewById(R.id.layout_carList);
		
		brandInfo = (RelativeLayout)rootview.findViewById(R.id.brandInfo);
		carsInfo = (RelativeLayout)rootview.findViewById(R.id.carsInfo);
		yearLayout = (LinearLayout)rootview.findViewById(R.id.yearLayout);
		brandNameTv = (TextView)rootview.findViewById(R.id.brandNameTv);
		txt_carName = (TextView)rootview.findViewById(R.id.txt_carName);
		img_carLogo = (SimpleDraweeView)rootview.findViewById(R.id.img_carLogo);
		
		carsbtn_Close = (ImageButton)rootview.findViewById(R.id.carsbtn_Close);
		carsbtn_Close.setOnClickListener(this);
		// Stays hidden until loadLocalBranData finds at least one brand.
		mSideBar.setVisibility(View.GONE);
		
		//series相关
		lvSeries = (PinnedPullToRefreshListView) rootview
				.findViewById(R.id.lv_series_list);
		lvSeries.setPinnedHeaderView(getMaiCheActivity().getLayoutInflater()
				.inflate(R.layout.component_series_pinner, lvSeries, false));
		// An empty header view takes list position 0, which is why the series and car click
		// handlers subtract 1 before reading their adapters.
		lvSeries.addHeaderView(new View(getMaiCheActivity()
				.getApplicationContext()));
		select_r = (RelativeLayout)rootview.findViewById(R.id.select_r);
		//car list相关
		lvCarList = (PinnedPullToRefreshListView) rootview
				.findViewById(R.id.lv_car_list);
		lvCarList.setPinnedHeaderView(getMaiCheActivity().getLayoutInflater()
				.inflate(R.layout.component_series_pinner, lvCarList, false));
		lvCarList.addHeaderView(new View(getMaiCheActivity()
				.getApplicationContext()));
		
		// Records the brand, shows its stored series at once, and starts the request whose reply
		// refreshes the same list; the brand list is then hidden behind the series page.
		lvBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				if (position>=0) {
					MasterBean brand = consultant_brandistAdapter.
							getItemAtPosition(position);
					txt_brandName.setText(brand.getMBrandName());
					masterBrandName = brand.getMBrandName();
					masterBrandId = brand.getMBrandId();
					BitmapHelp.display(img_brandLogo, brand.getLogo());
					loadLocalSeriesData(ConsultantType, masterBrandId);
					loadRemoveSeriesData(masterBrandId);
					layout_carseries.setVisibility(View.VISIBLE);
					lvSeries.setVisibility(View.VISIBLE);
					lvBrand.setVisibility(View.GONE);
					
				}
				
			}
		});
		
		
		//series
		lvSeries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position - 1 skips the blank header view added in initViews.
				CarSeriesBean bean = seriesAdapter.getItemAtPosition(position - 1);
				brandNameTv.setText(bean.getBrandName());
				brandNameTv.setTag(bean.getBrandName());
				txt_carName.setText(bean.getSerialName());
				BitmapHelp.display(img_carLogo, bean.getSerialPhoto());
				carsbtn_Close = (ImageButton) findViewById(R.id.carsbtn_Close);
				
				// Clears the year buttons and the car list before the request, so the previous
				// series' cars are not shown while the new list loads; the index of its tapped car
				// goes with them.
				yearList.clear();
				yearLayout.removeAllViews();
				currentID = -1;
				if (carListAdapter!=null) {
					carListAdapter.setData(new HashMap<String, List<CarListBean>>());
					carListAdapter.notifyDataSetChanged();
				}
				loadLocalCarsData(bean.getSerialID());
				// The reply is parsed in resloveCarListData, which builds the year buttons and
				// loads the first year's cars.
				loadRemoteCarListData(PreferenceTool.get("CITY_ID"), bean.getSerialID());
				carSerialId = bean.getSerialID();
				carSerialIdName = bean.getSerialName();
				layout_carList.setVisibility(View.VISIBLE);
				select_r.setVisibility(View.VISIBLE);
				lvSeries.setVisibility(View.GONE);
				
			}
		});
		
		//车子
		lvCarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the blank header, so only real rows go on.
				if ((position-1) >= 0) {
					
					CarListBean bean =  carListAdapter.getItemAtPosition(position-1);
					// Tapping the row that was tapped last toggles it: if it was selected it is
					// cleared and carId, carName and year become empty, otherwise it is selected
					// again. A different row clears every row and selects the new one. Example:
					// tapping row 2 twice selects car 2 and then clears the choice.
					if (currentID !=-1) {
						boolean currentSelect = 
								carListAdapter.getItemAtPosition(currentID).getIsselected();
					for (int i = 0; i < carListAdapter.getCount() ; i++) {
						carListAdapter.getItemAtPosition(i).setIsselected(false);
						}
					if (currentID == (position-1)) {
						if (currentSelect == false) {
							carListAdapter.getItemAtPosition(currentID).setIsselected(true);
							carId = bean.getCarId();
							carName = bean.getCarName();
							year = bean.getYearType();
						}else {
							carListAdapter.getItemAtPosition(currentID).setIsselected(false);
							carId = "";
							carName = "";
							year = "";
						}
						
					}else {
						bean.setIsselected(true);
						carId = bean.getCarId();
						carName = bean.getCarName();
						year = bean.getYearType();
					}
					}else {
						bean.setIsselected(true);
						carId = bean.getCarId();
						carName = bean.getCarName();
						year = bean.getYearType();
					}
					
					// Stored on every tap, so the next tap can tell whether the same row was hit.
					currentID = (position-1);
					carListAdapter.notifyDataSetChanged();
					
				}
				
			}
		});
		
		select_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming needs a chosen series; carId, carName and year may still be empty if
				// no car row is selected.
				if (!carSerialId.equals("")) {
					try {
						Bundle bundle = new Bundle();
						bundle.putString("masterBrandId", masterBrandId);
						bundle.putString("masterBrandName", masterBrandName);
						bundle.putString("carSerialId", carSerialId);
						bundle.putString("carSerialIdName", carSerialIdName);
						bundle.putString("carId", carId);
						bundle.putString("carName", carName);
						bundle.putString("year", year);
						
						// 统计事件
						if( ConsultantType.equals("Adviser")){
							// The "Adviser" type logs the switch-complete event and any other type
							// logs the other-adviser event, both tagged as clicks from this
							// fragment.
							StatisticalCollection.onEvent(MaiCheApplication.mApp, "selectcar_click_switchcomplete", null,
									CalnenixDC.WTEventType.Click, "ChooseCarFragment");
						} else{
							StatisticalCollection.onEvent(MaiCheApplication.mApp, "selectcar_click_otheradviser", null,
									CalnenixDC.WTEventType.Click, "ChooseCarFragment");
						}

						// The Bundle goes to the host only through this callback; without one,
						// confirming sends nothing.
						if (interface_ondone != null) {
							interface_ondone.OnDoneData(bundle);
						}
						

					} catch (Exception e) {
					}
				}

			}
		});
		
		

	}

	public String getConsultantType() {
		return this.ConsultantType;
	}

	/**
	 * Lets the host reload brands from the local store, for example after the stored data changes.
	 */
	public void upDataMainBranData() {
		loadLocalBranData();
	}

	/**
	 * Does nothing before onCreateView has found the side bar.
	 */
	public void resetSideBar() {
		if (mSideBar!=null) {
			mSideBar.reset();
		}
	}

	private void initChooseCarFragment(String type, String _Consultant_ID) {
		this.ConsultantType = type;
		this.Consultant_ID = _Consultant_ID;
	}

	private void initParam() {
	}

	/**
	 * Reads brands from the local store, splits them into letter sections, reattaches the adapter
	 * and rebuilds the side bar letters; the bar is shown only when at least one brand came back.
	 */
	private void loadLocalBranData() {
		masterBeanList = carBasicImpl.getConsultantMasterBrand(ConsultantType,
				Consultant_ID, cityId);
		Map<String, List<MasterBean>> consultant_datas = new LinkedHashMap<String, List<MasterBean>>();
		List<String> tempFirstConsultant = setSectionBrandData(consultant_datas,masterBeanList);
		consultant_brandistAdapter.setData(consultant_datas);
		lvBrand.setAdapter(consultant_brandistAdapter);
        SetSideBar(tempFirstConsultant, mSideBar);
		if (masterBeanList == null||masterBeanList.size() == 0) {
			mSideBar.setVisibility(View.GONE);
		} else {
			mSideBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the stored series for the brand, consultant and city, and puts them in the existing
	 * adapter or a new one.
	 */
	private void loadLocalSeriesData(String ConsultantType, String masterBrandId) {
		Map<String, List<CarSeriesBean>> datas = carBasicImpl
				.getConsultantCarSeriesList(ConsultantType, Consultant_ID,
						masterBrandId, cityId);
        if (seriesAdapter==null) {
            seriesAdapter = new CarSeriesAdapter(getMaiCheActivity().
                    getLayoutInflater(), datas);
        }else {
            seriesAdapter.setData(datas);
        }
		lvSeries.setAdapter(seriesAdapter);
	}

	private void loadRemoveSeriesData(String masterBrandId) {
		// The client is kept in a field; its callback saves the reply and reloads series for
		// whatever brand masterBrandId holds when the reply arrives.
		serialHttp = new RESTHttp<BrandAndSerialResponseBean>(mContext,
				loadRemoteSerialDataCallBack,
				BrandAndSerialResponseBean.class);
		String path = "http://api.carshop.example/Adviser/GetSerialList";
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("cityId", cityId );
		values.put("BrandId", masterBrandId);
		values.put("clientVersion", Tool.getVersionCode());
		serialHttp.doSend(path, values, RESTHttp.HttpMethod.GET, false);
	}
	
	/**
	 * Removes repeated letters with a set and sorts the rest with the Chinese collator before
	 * handing them to the side bar. Example: ["A","B","B"] becomes ["A","B"].
	 */
	private void SetSideBar(List<String> tempFirst, SideBar sideBar) {
		// 设置sideBar的值
		Set<String> set = new HashSet<String>();
		set.addAll(tempFirst);
		List<String> listNoRepeat = new ArrayList<String>();
		listNoRepeat.addAll(set);
		String[] results = listNoRepeat
				.toArray(new String[listNoRepeat.size()]);
		// 按中文排序规则排序
		Comparator comparator = Collator.getInstance(Locale.CHINA);
		Arrays.sort(results, comparator);
		if (sideBar!=null) {
			sideBar.setB(results);
		}
	}

	/**
	 * 数据进行分组
	 * 
	 * @param datas
	 *            存放分组后的品牌数据 key-value: 首字母-品牌列表
	 * @param _masterBeanList
	 *            待分组的品牌列表
	 * @return 以列表封装所有的首字母
	 */
	private List<String> setSectionBrandData(Map<String, List<MasterBean>> datas,List<MasterBean> _masterBeanList) {
		// Each run of neighbouring brands that share the first character of their English name
		// becomes one section, and the map keeps insertion order. Example: Audi, BMW, Benz give
		// A:[Audi] and B:[BMW, Benz], and the returned letters are ["A","B","B"].
		List<String> tempFirst = new ArrayList<String>();
		try {
			String titlename = "-1";
			List<MasterBean> templist = new ArrayList<MasterBean>();
			for (int i = 0; i < _masterBeanList.size(); i++) {
				// 获取所有的首字母
				String tempEname = _masterBeanList.get(i).getMBrandEname();
				tempFirst.add(tempEname.substring(0, 1));
				String tempname = tempEname.substring(0, 1);
				// titlename starts as "-1", so the first brand always opens a new section.
				if (!titlename.equals(tempname)) {
					// 如果从列表获取的首字母 不等于 标题首字母, 则申明一个新的标题字母和新的列表,
					templist = new ArrayList<MasterBean>();
					titlename = tempname;
					templist.add(_masterBeanList.get(i));
					// 用Map分组: 一个标题字母 就是key, 列表是value
					datas.put(titlename, templist);
				} else {
					// 如果从列表获取的首字母 等于 标题首字母
					datas.get(titlename).add(_masterBeanList.get(i));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempFirst;
	}

	/**
	 * Saves any brands and series in the reply to the local store for the city, then reads the
	 * series back, so the list shows what was stored.
	 */
	private RESTCallBack<BrandAndSerialResponseBean> loadRemoteSerialDataCallBack = new RESTCallBack<BrandAndSerialResponseBean>() {

		@Override
		public void onSuccess(BrandAndSerialResponseBean responseInfo) {
			if (responseInfo != null) {
				if (responseInfo.getBrandList() != null) {
					carBasicImpl.saveBrandInfo(responseInfo.getBrandList(),
							cityId);
				}
				
                if (responseInfo.getSerialList()!=null) {
                    carBasicImpl.saveSeriesInfo(responseInfo.getSerialList(),
                            cityId);
                }
				
				loadLocalSeriesData(ConsultantType, masterBrandId);
			}
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}

		
		@Override
		public void onFailure(Exception error, String msg) {
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
			Logger.e("loadRemoteSerialDataCallBack", msg);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Maps download progress onto 20 to 100 with long arithmetic: current 50 of total 200
			// gives 80 * 50 / 200 + 20 = 40.
			int p = (int) ((80 * current / total) + 20);
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(p, true);
			}
		}

		@Override
		public void onStart() {
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(20, true);
			}
		}

		@Override
		public void onStopped() {
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			// A server-side error shows its message as a long toast and ends the progress the same
			// way a failure does.
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}
	};
	
	
	/**
	 * Asks the server for every car of one series in one city; years are later switched from the
	 * local store and not requested again.
	 */
	private void loadRemoteCarListData(String cityId,String carSerialId) {
		RESTHttp<org.json.JSONObject> http = new RESTHttp<org.json.JSONObject>(
				mContext, loadRemoteCarListDataCallBack, org.json.JSONObject.class);
		String path = "http://api.carshop.example/Adviser/GetCarlList";
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		values.put("CityId",cityId);
		values.put("CarSerialId",carSerialId);
		// The field is set before sending because the reply callback reads it to save the parsed
		// cars under this series.
		this.carSerialId = carSerialId;
		values.put("clientVersion", Tool.getVersionCode());
		http.doSend(path, values, RESTHttp.HttpMethod.GET, false);
	}

	private void loadLocalCarsData(String masterSerialId) {
	}
	
	private RESTCallBack<org.json.JSONObject> loadRemoteCarListDataCallBack = new RESTCallBack<org.json.JSONObject>() {
		
		@Override
		public void onSuccess(JSONObject responseInfo) {
			if (responseInfo != null) {
				if (responseInfo.length()>0) {
					// An empty JSON object is skipped, so the year buttons and the list stay as
					// they were cleared when the series was tapped.
					resloveCarListData(responseInfo,PreferenceTool.get("CITY_ID"),carSerialId);
					
				}
			}
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}
		
		
		@Override
		public void onFailure(Exception error, String msg) {
			Logger.e("loadRemoteCarListData", msg);
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			int p = (int) ((80 * current / total) + 20);
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(p, true);
			}
		}

		@Override
		public void onStart() {
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(20, true);
			}
		}

		@Override
		public void onStopped() {
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}

		@Override
		public void onResultError(int errorCode, String errorMsg) {
			Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			if (interface_onProgress != null) {
				interface_onProgress.onProgress(100, false);
			}
		}
	};
	
	
	
	/**
	 * Expects CarList to map each year to an array of objects, each mapping a group name to an
	 * array of cars. The cars are stored per year and group, and then one button is built per
	 * year.
	 */
	private void resloveCarListData(org.json.JSONObject json, String cityId, String carSerialId) {
		try {
			yearList.clear();
			Map<String, Map<String, List<CarListBean>>> allmap = new LinkedHashMap<String, Map<String, List<CarListBean>>>();
			Map<String, List<CarListBean>> tempmap = new LinkedHashMap<String, List<CarListBean>>();
			List<CarListBean> tempcarList = new ArrayList<CarListBean>();
			org.json.JSONObject carListJson = json.getJSONObject("CarList");
			Iterator<?> it  = carListJson.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				yearList.add(key);
				org.json.JSONArray yearTypeListJson = (org.json.JSONArray) carListJson.get(key);
				Map<String, List<CarListBean>> map = new LinkedHashMap<String, List<CarListBean>>();
				for (int i = 0; i < yearTypeListJson.length(); i++) {
					// Each array element is turned back into text and parsed again as a
					// JSONObject, then read by its group keys.
					org.json.JSONObject carTypeObject = new JSONObject(yearTypeListJson.get(i).toString());
					Iterator<?> itType = carTypeObject.keys();
					while (itType.hasNext()) {
						String key11 =   itType.next().toString();
						org.json.JSONArray carTypeListJson = (org.json.JSONArray) carTypeObject.get(key11);
						List<CarListBean> carList = new ArrayList<CarListBean>();
						for (int j = 0; j < carTypeListJson.length(); j++) {
							org.json.JSONObject obj = (org.json.JSONObject)carTypeListJson.get(j);
							CarListBean b = new CarListBean();
							b.setCarDetail(obj.optString("CarDetail", ""));
							b.setCarGearbox(obj.optString("CarGearbox", ""));
							// CarID is read as an int and turned into text, so a missing or
							// non-numeric id becomes "0".
							b.setCarId(obj.optInt("CarID")+"");
							b.setCarName(obj.optString("CarName", ""));
							b.setCarReferPrice(obj.optString("CarReferPrice", ""));
							b.setYearType(obj.optString("YearType", ""));
							carList.add(b);
							tempcarList.add(b);
						}
						map.put(key11, carList);
						tempmap.put(key11, carList);
					}
					// Each year's map of groups is saved under that year's key.
					allmap.put(key, map);
				}
			}
			// Saved before the buttons are built, because each button and the first-year load read
			// cars back with getCarListInfo.
			carBasicImpl.saveCarListInfo(cityId, carSerialId, allmap);
			
			yearLayout.removeAllViews();
			// Sorted newest first, so the first button is the latest year. Example: keys "2015"
			// and "2016" give buttons "2016款" and then "2015款".
			ComparatorUser comparator = new ComparatorUser();
			Collections.sort(yearList, comparator);
			//年份布局
			for (int i = 0; i < yearList.size(); i++) {
				View yearItemView = mInflater.inflate(R.layout.year_item, null);
				TextView yearTV = (TextView)yearItemView.findViewById(R.id.yearTV);
				yearTV.setText(yearList.get(i)+"款");
				yearTV.setTag(yearList.get(i));
				yearTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Switching year clears the chosen car and the tapped row, restyles the
						// old and new buttons, and shows that year's cars from the local store.
						currentID = -1;
						carId = "";
						carName = "";
						year = "";
						selectedYearTv.setTextColor(getResources().getColor(R.color.black));
						selectedYearTv.setBackgroundResource(R.color.white);
						selectedYearTv = (TextView)v;
						((TextView)v).setTextColor(getResources().getColor(R.color.c_org1_font));
						v.setBackgroundResource(R.drawable.car_select_line);
						updateCarListAdapter(cityId, carSerialId, (String)v.getTag());
					}
				});
				yearLayout.addView(yearItemView);
				// The first, newest year is highlighted and its cars are loaded at once, so a list
				// is shown without a tap.
				if (i == 0) {
					yearTV.setSelected(true);
					selectedYearTv = yearTV;
					yearTV.setTextColor(getResources().getColor(R.color.c_org1_font));
					yearTV.setBackgroundResource(R.drawable.car_select_line);
					
					updateCarListAdapter(cityId, carSerialId,yearList.get(0));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Gets the year's groups from the local store and swaps them into the car list adapter, then
	 * redraws it.
	 */
	private void updateCarListAdapter(String cityId,String carSerialId,String year) {
		Map<String, List<CarListBean>> map = carBasicImpl.getCarListInfo(cityId, carSerialId, year);
		if (carListAdapter==null) {
			carListAdapter = new CarListAdapter(mContext,
					getMaiCheActivity().getLayoutInflater(), map);
		}else {
			carListAdapter.setData(map);
		}
		carListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Compares the two values as Strings in reverse order, which puts four-digit years newest
	 * first.
	 */
	class ComparatorUser implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			String year0  = (String)o1;
			String year1 = (String)o2;
			return year1.compareTo(year0);
		}  
	}
	
	/**
	 * Clears only the selection fields; the views and lists are left as they are.
	 */
	public void resetData () {
		masterBrandId="";
		masterBrandName = "";
		carSerialId = "";
		carSerialIdName = "";
		carId = "";
		carName = "";
		year = "";
		currentID = -1;
	}
	
	/**
	 * Returns to the brand step and re-enables the lists; the select_r check skips everything
	 * before the views exist.
	 */
	public void resetUI () {
		// 重置UI
		if (select_r!=null) {
			select_r.setVisibility(View.GONE);
			lvBrand.setEnabled(true);
			layout_carseries.setEnabled(true);
			lvSeries.setEnabled(true);
			lvBrand.setVisibility(View.VISIBLE);
			layout_carseries.setVisibility(View.GONE);
			layout_carList.setVisibility(View.GONE);
			lvSeries.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Closing the series page clears the series and car choice but keeps the brand fields,
			// then goes back to the brand list. Either close button acts only when
			// Tool.isFastDoubleClick() returns false.
			case R.id.imbtn_Close:
				// 关闭车系选择列表
				if (!Tool.isFastDoubleClick()) {
					carSerialId = "";
					carSerialIdName = "";
					carId = "";
					carName = "";
					year = "";
					
					layout_carList.setVisibility(View.GONE);
					select_r.setVisibility(View.GONE);
					layout_carseries.setVisibility(View.GONE);
					lvSeries.setVisibility(View.GONE);
					layout_brand.setVisibility(View.VISIBLE);
					resetUI();
				}
				break;
			// Closing the car page clears only the car choice and shows the series list again; the
			// chosen series id stays set.
			case R.id.carsbtn_Close:
				// 关闭车型选择列表
				if (!Tool.isFastDoubleClick()) {
					carId = "";
					carName = "";
					year = "";
					lvSeries.setVisibility(View.VISIBLE);
					layout_carList.setVisibility(View.GONE);
					select_r.setVisibility(View.GONE);
				}
				break;


			default:
				break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
