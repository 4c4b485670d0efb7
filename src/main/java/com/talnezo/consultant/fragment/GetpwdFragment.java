/*
 * A password-reset screen: the user enters a phone number, requests a verification code, then
 * submits that code with a new password. Tapping the code button validates the phone number, sends
 * a GET request and starts a 60-second countdown thread that posts label updates to a main-thread
 * Handler. Submitting validates all three fields and POSTs them, and the reply's changeResult
 * picks which alert to show. The volatile isThreadStop flag is shared between the UI callbacks and
 * the countdown thread so that server errors, a finished reset, the back button or destruction can
 * end the countdown early. Both REST callbacks reuse one progress dialog field.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.R;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 忘记密码
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class GetpwdFragment extends BaseFragment {

    private TextView toPayTv;
    private TextView getVCodeTv;
    private TextView getVCodeTvReplace;
    private EditText phoneEt;
    private EditText VcodeEt;
    private EditText pwdEt;
    private Button backBtn;
    private View view;
    /**
     * Written from the main thread and read by the countdown loop, so it is volatile: without that
     * the loop could keep a stale false and count down to zero regardless.
     */
    private volatile boolean isThreadStop = false;
    /**
     * Message codes for mHandler: UPDATE_UI carries the label text in obj, and REPLACE_UI swaps
     * the countdown label back to the clickable code button.
     */
    private final int UPDATE_UI = 1;
    private final int REPLACE_UI = 2;
    /**
     * Holds the most recently started countdown thread so that onDestroy can interrupt it; each
     * tap on the code button replaces it with a new thread.
     */
    private UpdataUIThread updateVcode;
    /**
     * The two request clients are created lazily on first use and then reused, each bound for its
     * lifetime to its own callback below.
     */
    private RESTHttp<JSONObject> serialHttp;
    private RESTHttp<JSONObject> sendConfirmHttp;
    /**
     * Shared by both callbacks: each onStart dismisses whatever dialog is still held here before
     * storing a new one.
     */
    private ProgressDialog dialog;
    private boolean onlyLogin = false;
    private int fromPage;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the fragment. Messages sent from the countdown thread are handled there, where
     * the views can be touched.
     */
    private Handler mHandler = new MainHandler();

    /**
     * The framework re-creates fragments through the no-argument constructor, and in that case
     * mContext stays null.
     */
    public GetpwdFragment(Context context) {
        mContext = context;
    }

    public GetpwdFragment() {
    }

    public Context mContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run first, because onTouch and initParam dereference the view fields it
        // assigns. onTouch also looks up callWithoutSMSTv through view.
        view = inflater.inflate(R.layout.getpwd_frag, container, false);
        initViews();
        onTouch();
        initParam();
        // Records the same page event with two analytics services, once each time the view is
        // created.
        MobclickAgent.onEvent(getMaiCheActivity(), "createAccount");
        CalnenixDC.dcTrack("createAccount", CalnenixDC.WTEventType.Page, "GetpwdFragment");
        return view;
    }

    private void onTouch() {
        toPayTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // changePwd runs only when Tool.isFastDoubleClick returns false, so repeated taps
                // are dropped rather than sending duplicate requests.
                if (!Tool.isFastDoubleClick()) {
                    changePwd();
                }
            }
        });

        getVCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Same phone checks as changePwd: an empty number and a number ValidateUtil
                    // rejects each show their own alert, and no request or countdown starts.
                    if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                                Tool.getString(R.string.resgister_tip_needphone), "好");
                        return;
                    }

                    if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
                        PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                                Tool.getString(R.string.resgister_tip_phoneError), "好");
                        return;
                    }

                    // The request goes out before the countdown begins, and the countdown does not
                    // wait for the reply. If the send fails, the error callbacks set isThreadStop,
                    // and the loop exits at its next check, within about one second.
                    loadSendConfirmData();
                    getVCodeTv.setVisibility(View.GONE);
                    getVCodeTvReplace.setVisibility(View.VISIBLE);
                    isThreadStop = false;
                    updateVcode = new UpdataUIThread();
                    updateVcode.start();
                }
            }
        });

        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads the dial-in number from the config store, falling back to the given
                // default when no "callWithoutSMS" entry exists. It is final so the dialog's
                // button listener can use it.
                final String callPhone = ConfigUtil.getConfig
                        (getMaiCheActivity(), "callWithoutSMS", "400-000-0000",
                                ConsultantImpl.getInstance(getMaiCheActivity()).getConfigDao());
                // The left button only closes the dialog. The right button places the call through
                // Tool.postCall and then closes it.
                PopupUtil.createConfirmDialog(getMaiCheActivity(), "", "使用本手机拨打\n" + callPhone + "听确认码",
                        Tool.getString(R.string.callWithoutSMSLeft), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.cancel();
                                arg0.dismiss();
                            }
                        }, Tool.getString(R.string.callWithoutSMSRight),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Tool.postCall(getMaiCheActivity(), callPhone, false);
                                arg0.cancel();
                                arg0.dismiss();
                            }
                        }
                );

            }
        });
    }

    private void initViews() {
        // Binds every view field from the inflated layout. The IDs must exist in getpwd_frag, or
        // the casts and later listener calls fail.
        toPayTv = (TextView) view.findViewById(R.id.toPayTv);
        getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
        pwdEt = (EditText) view.findViewById(R.id.pwdEt);

        backBtn = (Button) view.findViewById(R.id.btn_cancel);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Tool.isFastDoubleClick()) {
                    // Setting the flag before leaving ends any running countdown at its next loop
                    // check, at most about a second later.
                    isThreadStop = true;
                    dimiss();
                }
            }
        });
    }

    private void initParam() {
        // Each of the three fields swaps its left icon: variant 1 when it loses focus while empty,
        // variant 2 while focused or holding text.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_1), null, null, null);
                } else {
                    phoneEt.getCompoundPaddingLeft();
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.phone_icon_2), null, null, null);
                }
            }
        });
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (pwdEt.getText() == null || pwdEt.getText().toString().length() <= 0)) {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_1), null, null, null);
                } else {
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_2), null, null, null);
                }
            }
        });
        VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (VcodeEt.getText() == null || VcodeEt.getText().toString().length() <= 0)) {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_1), null, null, null);
                } else {
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vcode_icon_2), null, null, null);
                }
            }
        });

    }

    /**
     * Counts down from 60 on its own thread and never touches views directly. Each tick is sent to
     * mHandler, and a final REPLACE_UI always follows once the loop ends, whether by reaching zero
     * or by the stop flag.
     */
    private class UpdataUIThread extends Thread {
        @Override
        public void run() {
            super.run();
            // With no stop, messages carry 60, 59, …, 1, one per second. After the tick showing 1
            // and its sleep, temp becomes 0 and REPLACE_UI is sent roughly 60 seconds after start.
            int temp = 60;
            while (temp > 0 && !isThreadStop) {
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = "还剩" + temp;
                mHandler.sendMessage(msg);
                // temp is decremented only after an uninterrupted sleep. An interrupt without the
                // stop flag set repeats the same count on the next pass, while an interrupt from
                // onDestroy meets a true flag and exits.
                try {
                    Thread.sleep(1000);
                    temp--;
                } catch (InterruptedException e) {
                }
            }
            // The flag is reset here, and again when getVCodeTv starts a countdown, so a stop
            // asked while no countdown ran does not end the next one at once.
            isThreadStop = false;
            // 发送REPLACE_UI给UI线程
            mHandler.sendEmptyMessage(REPLACE_UI);
        }
    }

    private class MainHandler extends Handler {
        public MainHandler() {
            super();
        }

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    // msg.obj is the label string built by the countdown thread; appending ""
                    // turns it into text for setText.
                    getVCodeTvReplace.setText(msg.obj + "");
                    break;
                case REPLACE_UI:
                    // Restores the clickable code button, so a new code can be requested only
                    // after the countdown has ended.
                    getVCodeTvReplace.setVisibility(View.GONE);
                    getVCodeTv.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The checks run in order (phone present, phone valid, code present, password present,
     * password length), and the first failure shows its alert and returns without sending.
     */
    private void changePwd() {
        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                    Tool.getString(R.string.resgister_tip_needphone), "好");
            return;
        }

        if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                    Tool.getString(R.string.resgister_tip_phoneError), "好");
            return;
        }

        if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                    Tool.getString(R.string.resgister_tip_needvcode), "好");
            return;
        }

        if (TextUtils.isEmpty(pwdEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                    Tool.getString(R.string.resgister_tip_needpwd), "好");
            return;
        }

        // A five-character password such as "abc12" is rejected here; six or more characters
        // passes on to the request.
        if (pwdEt.getText().toString().length() < 6) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                    Tool.getString(R.string.resgister_tip_pwdLengthWarn), "好");
            return;
        }


        if (serialHttp == null) {
            serialHttp = new RESTHttp<JSONObject>(getMaiCheActivity(), loadRemoteSerialDataCallBack,
                    JSONObject.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

        // The field values are trimmed before they are sent; the device code and client version
        // come from Tool.
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("password", pwdEt.getText().toString().trim());
        values.put("verifyCode", VcodeEt.getText().toString().trim());
        values.put("machineCode", Tool.getPhoneImei());
        values.put("clientVer", Tool.getVersionCode());

        serialHttp.doSend("https://api.consultant.example/Adviser/Users/ChangePwdPost", values,
                RESTHttp.HttpMethod.POST, false);
    }

    /**
     * Handles the POST reply by mapping changeResult to an alert. Only the success alert's button
     * closes the fragment through dimiss.
     */
    private RESTCallBack<JSONObject> loadRemoteSerialDataCallBack = new RESTCallBack<JSONObject>() {
        public void onSuccess(JSONObject responseInfo) {

            if (responseInfo != null) {
                // A reply without changeResult defaults to "0" and so is treated as a failed
                // change. A value other than -1, 0 or 1 shows no alert.
                String changeResult = responseInfo.optString("changeResult", "0");
                if ("-1".equals(changeResult)) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                            Tool.getString(R.string.changepwd_tip_vcodeerror), "好");
                } else if ("0".equals(changeResult)) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                            Tool.getString(R.string.changepwd_tip_failure), "好");
                } else if ("1".equals(changeResult)) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "",
                            Tool.getString(R.string.changepwd_tip_success), "好", new
                                    DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dimiss();
                                        }
                                    });
                }

                // Any non-null reply, whatever its changeResult, stops a countdown that is still
                // running.
                isThreadStop = true;
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // On a transport failure the progress dialog is closed and the message is shown as a
            // toast; the countdown is left running.
            Logger.e("loadRemoteSerialDataCallBack", msg);
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
            // Dismisses a dialog left by either request before showing a non-cancelable progress
            // dialog in its place.
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交请求,请稍候...", true, false);

            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // An empty or null server message is replaced with the generic failure text, so the
            // alert always has content.
            if (errorMsg == null || errorMsg.length() <= 0) {
                errorMsg = Tool.getString(R.string.changepwd_tip_failure);
            }

            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }

    };

    private void loadSendConfirmData() {
        // Reuses the client created on the first send, so later requests go through the same
        // RESTHttp instance and callback.
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<JSONObject>(getMaiCheActivity(), loadSendConfirmDataCallBack,
                    JSONObject.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("machineCode", Tool.getPhoneImei());
        values.put("clientVer", Tool.getVersionCode());
        // Sends only the phone number and device details; the code the server returns does not
        // come back through this request.
        sendConfirmHttp.doSend("https://api.consultant.example/Adviser/Users/SendValidateCode", values,
                RESTHttp.HttpMethod.GET, false);
    }

    private RESTCallBack<JSONObject> loadSendConfirmDataCallBack = new RESTCallBack<JSONObject>() {
        public void onSuccess(JSONObject responseInfo) {
            // The reply is converted to text only for the verbose log line; the toast is shown for
            // any successful reply.
            String code = responseInfo + "";
            PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");

            Logger.v("GetpwdFragment.loadSendConfirmDataCallBack.onSuccess", "@@ code=" + code);
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack", msg);
            // Stopping the flag here and in onResultError ends the countdown early, so the user
            // can request a new code as soon as a send fails.
            isThreadStop = true;
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onStart() {
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在发送确认码,请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }

        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }

    };


    public boolean isOnlyLogin() {
        return onlyLogin;
    }

    public void setOnlyLogin(boolean onlyLogin) {
        this.onlyLogin = onlyLogin;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports fragment start and end by class name in onResume and onPause, so the recorded
        // time covers only the period when the screen is visible.
        StatisticalCollection.onFragmentStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(this.getClass().getName());
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * Setting the flag and interrupting the countdown's one-second sleep lets the thread see the
     * stop and exit at once, without holding up the main thread while the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        isThreadStop = true;
        if (updateVcode != null) {
            updateVcode.interrupt();
        }
        super.onDestroy();
    }
}
