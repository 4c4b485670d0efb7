/*
 * Collects free-text feedback and posts it, with the app version code, to the feedback endpoint.
 * The cancel and save buttons are marked with @ViewComponent(clickEventSource = true), and onClick
 * tells them apart by reference: cancel finishes the screen and save runs submit. submit rejects
 * an empty field with a toast; otherwise it sends a POST whose callback shows a non-cancelable
 * progress dialog while the request runs. Success shows a confirmation toast and closes the
 * screen, a failure shows the message as a toast, and a result error shows it in an alert dialog.
 */
package com.talnezo.consultant.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.talnezo.consultant.R;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Activity - 意见反馈
 */
public class FeedbackActivity extends SystemBarTintMaiCheFragmentActivity {

    @ViewComponent(clickEventSource = true)
    private Button btn_cancel, btn_save;

    private EditText content_editText;
    private TextView title_textView;
    private ProgressBar pbTitle;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onClick(View v) {
        // A repeat tap that Tool.isFastDoubleClick reports as too quick is dropped before either
        // button is checked.
        if (Tool.isFastDoubleClick())
            return;

        if (v == btn_cancel) {
            this.finish();
        } else if (v == btn_save) {
            submit();
        }

    }

    private void submit() {
        String content = content_editText.getText().toString();
        // Only an empty field is rejected. Any other text, including spaces only, is sent as typed
        // under Content.
        if (TextUtils.isEmpty(content)) {
            PopupUtil.showToast(FeedbackActivity.this,"请填写意见后提交");
        } else {
            RESTHttp<JSONObject> restHttp = new RESTHttp<JSONObject>(FeedbackActivity.this, loadRemoteSerialDataCallBack,
                    JSONObject.class);
            LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
            values.put("Content", content);
            values.put("ClientVer",
                    Tool.getVersionCode());
            restHttp.doSend("http://api.carshop.example/Adviser/SendFeedBack", values,
                    RESTHttp.HttpMethod.POST, false);

        }
    }

    //******************************************************

    private RESTCallBack<JSONObject> loadRemoteSerialDataCallBack = new RESTCallBack<JSONObject>() {

        @Override
        public void onSuccess(JSONObject responseInfo) {
            PopupUtil.showToast(FeedbackActivity.this,"提交成功");
            // The screen closes only on success. On failure it stays open with the typed text, so
            // the user can submit again.
            FeedbackActivity.this.finish();
        }

        @Override
        public void onFailure(Exception error, String msg) {
            PopupUtil.showToast(FeedbackActivity.this,msg);
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
            // A dialog left from an earlier submit is dismissed before a new one replaces it, so
            // two are not stacked. The arguments make it indeterminate and not cancelable.
            if(dialog != null)
                PopupUtil.dismissDialog(FeedbackActivity.this, dialog);
            dialog = ProgressDialog.show(FeedbackActivity.this, "", "正在提交,请稍候...", true, false);
            PopupUtil.showDialog(FeedbackActivity.this, dialog);
        }

        @Override
        public void onStopped() {
            // The field keeps the last dialog reference after dismissal, and onStart checks it on
            // the next submit.
            if(dialog != null)
                PopupUtil.dismissDialog(FeedbackActivity.this, dialog);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            PopupUtil.createAlertDialog(FeedbackActivity.this, "", errorMsg, "好");
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        // Reports the screen end to the statistics helper, paired with the start reported in
        // onResume.
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }
    @Override
    protected void onResume() {
        super.onResume();
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }
}
