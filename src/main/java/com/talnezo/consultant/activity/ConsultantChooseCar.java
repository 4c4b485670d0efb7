/*
 * Shows a two-page brand picker: page 0 lists the brands tied to the bound consultant and page 1
 * those of other consultants, each page a ChooseCarFragment built with this screen's three
 * callbacks. When both fragments report their views created, the screen fetches the brand list
 * over HTTP, stores it through CarBasicImpl under the city and consultant, and tells both
 * fragments to refresh. The header labels and the pager's page listener keep the highlighted tab,
 * the fragments' reset state and the title progress bar in step. Picking a car in either fragment
 * ends the screen with the chosen data as its result.
 */
package com.talnezo.consultant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.ConsultantMainBrandResultBean;
import com.talnezo.consultant.fragment.ChooseCarFragment;
import com.talnezo.consultant.impl.CarBasicImpl;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.LinkedHashMap;

/**
 * Activity - 顾问品牌选车
 *
 */
public class ConsultantChooseCar extends SystemBarTintMaiCheFragmentActivity implements View.OnClickListener{

    /**
     * onActivityResult checks this code, and a match with RESULT_OK closes this screen with
     * RESULT_OK. It is also passed as the result code when a fragment reports a finished choice.
     */
    private static final int REQUEST_CHOOSECAR = 110;// 品牌选车请求码

    private Button cancelBtn;

    /**
     * Page 0 and page 1 of the pager. Both are built in initViews with the same consultant ID and
     * callbacks, and differ only in the mode string.
     */
    private ChooseCarFragment conChooseCarFragment, othChooseCarFragment;

    private TextView tx_ConsultantName, tx_OtherConsultant;
    private LinearLayout l_search_mode; // 顾问/其他顾问
    LayoutInflater mInflater;

    private ProgressBar pbTitle;




    private android.support.v4.view.ViewPager mViewPager;
    private SlideFragmentPagerAdapter mPagerAdapter;
    /**
     * Backing array for the pager adapter. Its length, 2, is also the number of view-created
     * callbacks to wait for before the remote load starts.
     */
    private Fragment[] fragments;

    private FrameLayout F_Consultant,F_OtherConsult;
    private String cityId;
    private CarBasicImpl carBasicImpl;

    /**
     * Both stay empty when the intent lacks the extra. The ID is passed to both fragments, sent as
     * AdviserId, and used as the key for stored consultant relations.
     */
    private String Consultant_ID = "", Consultant_Name = ""; // 当前客户绑定的品牌顾问ID，顾问名称


    /**
     * Counts OnCreateDone calls from the fragments. The remote load runs when this count equals
     * fragments.length.
     */
    private int load_total = 0; // 已加载完成的 page 个数


    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew below with this screen's callbacks and handed to the pager by
        // getItem, so a recreated screen does not restore the old pages (the pager would show
        // those, without callbacks, instead of the ones these fields hold).
        super.onCreate(null);
        setContentView(R.layout.activity_choosecar2);

        this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // City ID read from stored preferences. It is sent with the request and used as the
        // storage key for saved brands.
        cityId = PreferenceTool.get("CITY_ID");
        load_total = 0; // 初始化 Fragment_ChooseCar 加载总数

        // 数据访问层
        carBasicImpl = CarBasicImpl.getInstance(MaiCheApplication.mApp);


        // The extras are read before initViews because the fragments and the name label take them
        // when they are built. An exception leaves each field at what was set so far, and the
        // defaults are empty strings.
        try {
            if (getIntent().hasExtra("Consultant_ID")) {
                Consultant_ID = getIntent().getStringExtra("Consultant_ID");
            } else {
                Consultant_ID = "";
            }

            if (getIntent().hasExtra("Consultant_Name")) {
                Consultant_Name = getIntent().getStringExtra("Consultant_Name");
            } else {
                Consultant_Name = "";
            }
        } catch (Exception e) {
        }
        initViews();
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen start to the statistics helper under the class name; onPause reports
		// the end.
		StatisticalCollection.onActivityStart(this, this.getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticalCollection.onActivityEnd(this, this.getClass().getName());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 初始化控件
     */
    private void initViews() {

        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);


        l_search_mode = (LinearLayout) findViewById(R.id.l_search_mode);
        // Both pages are created here, so getItem returns these exact instances and the callbacks
        // below can reach them directly.
        conChooseCarFragment = new ChooseCarFragment(MaiCheApplication.mApp, "Adviser",
                Consultant_ID, interfaceonSelected, interfaceonProgress, interfaceoncreateViewed);
        othChooseCarFragment = new ChooseCarFragment(MaiCheApplication.mApp, "OtherConsultant",
                Consultant_ID, interfaceonSelected, interfaceonProgress, interfaceoncreateViewed);

        mViewPager = (android.support.v4.view.ViewPager) findViewById(R.id.guide_view_group);
        fragments = new Fragment[2];
        fragments[0] = conChooseCarFragment;
        fragments[1] = othChooseCarFragment;

        try {
            // An exception while creating or attaching the adapter is only printed, and the pager
            // is left without pages.
            mPagerAdapter = new SlideFragmentPagerAdapter(getSupportFragmentManager(), this);
            mViewPager.setAdapter(mPagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        F_Consultant = (FrameLayout) findViewById(R.id.F_Consultant);
        F_OtherConsult = (FrameLayout) findViewById(R.id.F_OtherConsult);

        tx_ConsultantName = (TextView) findViewById(R.id.tx_ConsultantName);
        // For example, a name "X" shows "X负责的品牌". With no name extra, the label shows only the
        // suffix.
        tx_ConsultantName.setText(Consultant_Name + "负责的品牌");
        tx_OtherConsultant = (TextView) findViewById(R.id.tx_OtherConsultant);

        if(mViewPager != null)
            mViewPager.setCurrentItem(0,true);


        tx_ConsultantName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Page 0 is reset only when the tap switches to it from page 1. Tapping the label
                // of the page already shown keeps that page's state.
                if(mViewPager.getCurrentItem() != 0){
                    try {
                        conChooseCarFragment.resetData();
                        conChooseCarFragment.resetUI();
                    } catch (Exception e) {}
                }
                if(mViewPager != null)
                    mViewPager.setCurrentItem(0,true);
            }
        });

        tx_OtherConsultant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors the first label for page 1: it is reset only when the pager is
                // coming from page 0.
                if(mViewPager.getCurrentItem() != 1){
                    try {
                        othChooseCarFragment.resetData();
                        othChooseCarFragment.resetUI();
                    } catch (Exception e) {}
                }
                if(mViewPager != null)
                    mViewPager.setCurrentItem(1,true);

            }
        });

        pbTitle = (ProgressBar) findViewById(R.id.pbTitle);
        // Progress runs from 0 to 100. The remote load sets 20 at start and 20 to 100 while
        // loading, and the fragments set their own values through the onProgress callback.
        pbTitle.setMax(100);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

                // Every page change clears both pages' data and then redraws only the selected
                // one. The tabs swap so the selected frame and label use orange_v20, and the other
                // tab gets a white frame and black text.
                conChooseCarFragment.resetData();
                othChooseCarFragment.resetData();
                if (arg0 == 0) {
                    F_Consultant.setBackgroundColor(getResources().getColor(R.color.orange_v20));
                    F_OtherConsult.setBackgroundColor(Color.rgb(255, 255, 255));
                    tx_ConsultantName.setTextColor(getResources().getColor(R.color.orange_v20));
                    tx_OtherConsultant.setTextColor(Color.rgb(0, 0, 0));
                    conChooseCarFragment.resetUI();
                } else if (arg0 == 1) {
                    F_Consultant.setBackgroundColor(Color.rgb(255, 255, 255));
                    F_OtherConsult.setBackgroundColor(getResources().getColor(R.color.orange_v20));
                    tx_ConsultantName.setTextColor(Color.rgb(0, 0, 0));
                    tx_OtherConsultant.setTextColor(getResources().getColor(R.color.orange_v20));
                    othChooseCarFragment.resetUI();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Any change in drag or settle state resets the side bar of both pages. Exceptions
                // are ignored.
                try {
                    conChooseCarFragment.resetSideBar();
                    othChooseCarFragment.resetSideBar();
                } catch (Exception e) {
                }
            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CHOOSECAR closes this screen; other results are
        // ignored.
        if (requestCode == REQUEST_CHOOSECAR && resultCode == RESULT_OK) {

            /*
			 * 成功选定车型
			 */
            setResult(RESULT_OK);
            finish();
            return;
        }
    }

    /*
     * 加载远程数据
    */

    private void loadRemoteBranData() {
        // The response is parsed into ConsultantMainBrandResultBean and delivered to
        // loadRemoteBrandDataCallBack. The query carries the city, the consultant ID and the app
        // version code.
        RESTHttp<ConsultantMainBrandResultBean> http = new RESTHttp<ConsultantMainBrandResultBean>(
                this, loadRemoteBrandDataCallBack, ConsultantMainBrandResultBean.class);

        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("cityId", cityId);
        values.put("AdviserId", Consultant_ID);
        values.put("clientVersion",
                Tool.getVersionCode());
        http.doSend("http://api.carshop.example/Adviser/GetMasterList", values,
                RESTHttp.HttpMethod.GET, false);

    }


    /*
     * 载入本地车型数据
     */
    private void loadLocalCarsData(String masterSerialId) {

    }

    /**
     * 按鈕的接口
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_cancel:
                // Returns early when Tool.isFastDoubleClick reports a rapid repeat tap.
                if (Tool.isFastDoubleClick())
                    return;
                this.finish();
                break;

            default:
                break;
        }
    }


    // ********************************************************
    // //
    // Callback class and call back interface
    // ********************************************************

    /*
    * 品牌/车型数据载入接口回调类接口
    */
    private RESTCallBack<ConsultantMainBrandResultBean> loadRemoteBrandDataCallBack = new RESTCallBack<ConsultantMainBrandResultBean>() {

        @Override
        public void onSuccess(ConsultantMainBrandResultBean responseInfo) {

            // A null response skips storing and the fragment refresh, but the progress bar is
            // still hidden.
            if (responseInfo != null) {
                // 本地保存
				/* 1.品牌列表 */
                if (responseInfo.getMasterBrands() != null && responseInfo.getMasterBrands().length > 0) {

                    carBasicImpl.saveMasterBrandList(responseInfo.getMasterBrands(),
                            cityId);

                    carBasicImpl.saveBrandRelevanceMasterBrandALL(responseInfo.getMasterBrands(),
                            cityId);

                }

                /* 2.全部与顾问的车型 */
                if (responseInfo.getAdviserMasterBrands() != null && responseInfo.getAdviserMasterBrands().length > 0) {
                    // Consultant links are stored under the current consultant and city. Both
                    // fragments are then told to refresh, whichever arrays were present.
                    carBasicImpl.saveConsultantRelevanceALL(responseInfo.getAdviserMasterBrands(),
                            Consultant_ID, cityId);
                }

                conChooseCarFragment.upDataMainBranData();
                othChooseCarFragment.upDataMainBranData();

            }

            pbTitle.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadRemoteBrandDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            // Maps download progress onto 20 to 100, after the 20 set in onStart. For example,
            // current 50 of total 200 gives 80*50 = 4000, then /200 = 20, then +20 = 40.
            // Multiplying before dividing keeps the long arithmetic from truncating partial loads
            // to 0.
            int p = (int) (20 + 80 *
                    current / total);
            pbTitle.setProgress(p);

        }

        @Override
        public void onStart() {
            pbTitle.setProgress(20);
            pbTitle.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            // Hides the bar when the request stops. A failure only logs the message, while a
            // result error shows it as a long toast.
            pbTitle.setVisibility(View.GONE);


        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            Toast.makeText(ConsultantChooseCar.this, errorMsg, Toast.LENGTH_LONG).show();
        }

    };

    /**
     * page Adapter
     *
     */
    private class SlideFragmentPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public SlideFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt instances held in fragments. The position is 0 or 1 because
            // getCount is the array length.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

    }

    /**
     * 品牌选车接口 OnDone：选择车完成之后，执行的动作 onProgress：进度条显示
     * onCreateViewed: View加载完成之后回调
     */

    private ChooseCarFragment.OnDone interfaceonSelected = new ChooseCarFragment.OnDone() {

        @Override
        public void OnDoneData(Bundle bundle) {

            // A null bundle is ignored and the screen stays open. Otherwise the bundle's extras
            // become the result intent with REQUEST_CHOOSECAR (110) as the result code, and the
            // screen finishes.
            if (bundle != null) {
                try {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(REQUEST_CHOOSECAR, intent);
                    finish();
                } catch (Exception e) {
                }

            }
        }
    };
    private ChooseCarFragment.onProgress interfaceonProgress = new ChooseCarFragment.onProgress() {
        @Override
        public void onProgress(int Progress, boolean isshow) {
            // Progress is applied only when pbTitle has been set, and isshow chooses between
            // visible and gone.
            if (pbTitle != null) {

                pbTitle.setProgress(Progress);
                if (isshow)
                    pbTitle.setVisibility(View.VISIBLE);
                else
                    pbTitle.setVisibility(View.GONE);
            }

        }
    };
    private ChooseCarFragment.onCreateViewed interfaceoncreateViewed = new ChooseCarFragment.onCreateViewed() {
        @Override
        public void OnCreateDone() {

            // 当View加载完成之后，执行该部分代码
            load_total++; // 加载总数+1
            // For example, page 0 makes the count 1 and page 1 makes it 2. Two matches
            // fragments.length, so the remote load starts and page 0 is redrawn.
            if (load_total == fragments.length) {
                loadRemoteBranData();
                conChooseCarFragment.resetUI();

            }

        }
    };
}
