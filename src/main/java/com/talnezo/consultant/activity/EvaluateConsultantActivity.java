package com.talnezo.consultant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnezo.consultant.R;
import com.talnezo.consultant.fragment.EvaluateConsultantFragment;

import org.simple.eventbus.EventBus;

/**
 * 委托评价页面
 */
public class EvaluateConsultantActivity extends BaseMaiCheFragmentActivity {
    EvaluateConsultantFragment evaluateConsultantFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_consultant);

        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        String status = intent.getStringExtra("status");
        String todoid=intent.getStringExtra("todoid");
        String orderid =intent.getStringExtra("orderid");
        String counselorid=intent.getStringExtra("counselorid");
        String counselorname=intent.getStringExtra("counselorname");
        String photoimage=intent.getStringExtra("photoimage");
        // initViews must run before the setters below, because it fills evaluateConsultantFragment
        // from the layout. Missing extras are passed on as null.
        initViews();
        onTouch();
        initParam();


        evaluateConsultantFragment.setStatus(status);
        evaluateConsultantFragment.setTodoId(todoid);

        evaluateConsultantFragment.setCounselorid(counselorid);
        evaluateConsultantFragment.setCounselorname(counselorname);
        evaluateConsultantFragment.setPhotoimage(photoimage);
        evaluateConsultantFragment.setOrder(orderid);
    }

    private void onTouch() {

    }

    /***
     * 关闭本界面
     */
    public void close(boolean sucess){
        // Posts the event before finishing, so listeners hear of it while this screen still
        // exists.
        EventBus.getDefault().post("", "evaluate_consultant_finished_event");
        setResult(RESULT_OK);
        finish();
    }

    private void initParam() {

    }

    //初始化界面控件
    private void initViews() {

        evaluateConsultantFragment = (EvaluateConsultantFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_defalut);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }









}
