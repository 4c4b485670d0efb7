/*
 * About screen that shows the installed app version with a "V" prefix and closes when its cancel
 * button is tapped. On resume and pause it reports this screen's start and end to
 * StatisticalCollection under the class name.
 */
package com.talnezo.consultant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivanix.eputils.AppUtils;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.talnezo.consultant.R;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

public class AboutActivity extends SystemBarTintMaiCheFragmentActivity {

    @ViewComponent(clickEventSource = true)
    private Button btn_cancel;
    private TextView version_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        String v = AppUtils.getAppVersion(this);
        version_textView.setText("V" + v);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped before any button check, so a
        // double tap counts as a single click.
        if (Tool.isFastDoubleClick())
            return;

        if (v == btn_cancel) {
            finish();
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
}
