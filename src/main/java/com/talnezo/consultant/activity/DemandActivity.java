/*
 * Hosts the DemandFragment declared in the layout and hands it the consultant ID and name from the
 * "counselorid" and "counselorname" extras.
 */
package com.talnezo.consultant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talnezo.consultant.R;
import com.talnezo.consultant.fragment.DemandFragment;

public class DemandActivity extends BaseMaiCheFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand);

        Intent i=getIntent();
        String counselorid=i.getStringExtra("counselorid");
        String counselorname=i.getStringExtra("counselorname");
        // The fragment is looked up after setContentView, because the layout creates it. Missing
        // extras arrive as null.
        DemandFragment demandFragment = (DemandFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        demandFragment.setConsultantId(counselorid);
        demandFragment.setConsultantName(counselorname);
    }




}
