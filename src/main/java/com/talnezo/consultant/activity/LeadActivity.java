/*
 * Shows a full-screen guide whose pages come from a comma-separated string resource and ends in a
 * button that opens CityChooseActivity; the back key leads there too. While the guide is showing,
 * it reads the stored city list through ConsultantImpl and asks the server for a fresh one. A
 * non-empty reply replaces the stored cities, which are then read again. Screen start and end are
 * reported to StatisticalCollection in onResume and onPause.
 */
package com.talnezo.consultant.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.CityBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.talnezo.consultant.view.LeadView;

import java.util.LinkedHashMap;
import java.util.List;

public class LeadActivity extends Activity  {
    /**
     * Latest city list read from ConsultantImpl; set in onCreate and again after each non-null
     * server reply.
     */
    private List<com.talnezo.consultant.bean.CityBean> CityBeanList;

    private ConsultantImpl impl;

    /**
     * Ignores a tap when Tool.isFastDoubleClick() reports true, so a quick double tap opens the
     * city chooser only once; the chooser is started before this screen finishes.
     */
    OnClickListener firstUseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Tool.isFastDoubleClick()) {
                onClose();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**
         * 全屏
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ApplicationInfo appInfo = getApplicationInfo();
        // A resource such as "a,b,c" yields three page names, which are handed to LeadView
        // together with the package name.
        String[] pageImageStrings = getString(R.string.lead_page_name)
                .split(",");

        LeadView leadView = new LeadView(this);
        // impl has to be set before getCityDataFromSql, which dereferences it.
        impl = ConsultantImpl.getInstance(this);
        leadView.initView(pageImageStrings, appInfo.packageName, "立即体验");
        TextView textView = leadView.getTextView();
        textView.setOnClickListener(firstUseListener);
        setContentView(leadView);
        // Stored cities are read first so the list is filled while the network request is still
        // pending.
        getCityDataFromSql();
        loadRemoveSeriesData();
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
     * A null reply changes nothing and an empty array keeps the stored cities. A non-empty array
     * deletes all stored cities before saving the new ones, so the store is replaced rather than
     * merged, and the list is then read again.
     */
    private RESTCallBack<CityBean[]> loadRemoteSerialDataCallBack = new RESTCallBack<CityBean[]>() {

        @Override
        public void onSuccess(CityBean[] responseInfo) {
            if (responseInfo != null) {
                if (responseInfo.length > 0) {
                    Log.i("test", responseInfo[0].getCityId() + "  "
                            + responseInfo[0].getCityName());
                }
                if (responseInfo != null && responseInfo.length > 0) {
                    impl.deleteAllCity();
                    impl.saveCitys(responseInfo);
                }
                getCityDataFromSql();
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Failures are only logged, and the stored cities stay as they were.
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {

        }

    };
    /**
     * Sends a GET for the city list with clientVersion in the value map; the query parameters are
     * m, set to the phone IMEI, and t, left empty.
     */
    private void loadRemoveSeriesData() {

        RESTHttp<CityBean[]> serialHttp = new RESTHttp<CityBean[]>(this,
                loadRemoteSerialDataCallBack, CityBean[].class);
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("clientVersion", Tool.getVersionCode());

        LinkedHashMap<String, String> queryStringParameters = new LinkedHashMap<String, String>();
        queryStringParameters.put("m", Tool.getPhoneImei());
        queryStringParameters.put("t", "");
        serialHttp.doSend(
                "http://api.dealer-app.example/Adviser/GetCities", values,
                RESTHttp.HttpMethod.GET, false, false, queryStringParameters);

    }


    private void getCityDataFromSql() {
        CityBeanList = impl.getCityBeanList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen and then onClose opens the city chooser, so back leads to the
        // same place as the button.
        onClose();
    }

    private void onClose() {
        Intent intent = new Intent(this, CityChooseActivity.class);
        startActivity(intent);
    }

}
