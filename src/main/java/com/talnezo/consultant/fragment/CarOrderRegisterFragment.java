/*
 * Runs a sign-up screen that collects a phone number, confirmation code, password and name, then
 * registers them with a server. Tapping the get-code label checks the phone number and sends a GET
 * request for a code. It then hides the label and starts a background countdown thread, which
 * updates a replacement label only through a main-thread Handler. Submitting checks each field in
 * a fixed order and POSTs them. On success it stores the user's credentials and tokens in
 * preferences, posts a login event and closes the hosting LoginActivity. The volatile isThreadStop
 * flag is shared by the countdown thread, the back button, both request callbacks and onDestroy.
 * Setting it to true stops the countdown. The caller sets fromPage, which picks the analytics
 * event names reported on entry, on submit and on success.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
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
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.ValidateUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.bean.UsersBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.Constants;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;

/**
 * 注册页面
 */
@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderRegisterFragment extends BaseFragment {

    /**
     * Root inflated in onCreateView; initViews, onTouch and initParam all find child views through
     * it, so they must run after inflation.
     */
    private View view;
    /**
     * One progress dialog shared by the registration and confirm-code callbacks; each onStart
     * dismisses whatever is showing before replacing it.
     */
    private ProgressDialog dialog;
    private EditText nameEt;
    private EditText pwdEt;
    private EditText phoneEt;
    private EditText VcodeEt;
    private TextView toPayTv;
    private TextView getVCodeTv;
    private TextView getVCodeTvReplace;
    /**
     * The countdown thread most recently started; a new one is created on each accepted get-code
     * tap, and onDestroy interrupts it.
     */
    private UpdataUIThread updateVcode;
    /**
     * volatile so that a true written on the main thread (back, request errors, onDestroy) is seen
     * by the countdown loop on its worker thread, which checks it once per tick; the thread itself
     * resets it to false when it exits.
     */
    private volatile boolean isThreadStop = false;
    private Button backBtn;
    /**
     * Set only by the one-argument constructor; the methods shown use getMaiCheActivity() or
     * getContext() instead.
     */
    public Context mContext;
    /**
     * Message codes understood by MainHandler: UPDATE_UI carries the countdown text in obj,
     * REPLACE_UI swaps the two labels back.
     */
    private final int UPDATE_UI = 1;//获取验证码后倒计时跟新ui
    private final int REPLACE_UI = 2;//替换textview 的visible
    /**
     * Read once by initParam during onCreateView, so setOnlyLogin must be called before the view
     * is created to relabel the submit button.
     */
    private boolean onlyLogin = false;//是否只有登录按钮
    /**
     * Chooses what the back button does: true closes the whole LoginActivity, false only calls
     * dimiss().
     */
    private boolean isFirstToReg;
    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
     * thread that constructs the fragment; the countdown thread touches views only through it.
     */
    private Handler mHandler = new MainHandler();
    /**
     * Values 1 to 4 select the event-name suffix; any other value reports none of the
     * source-specific events, but registration still works.
     */
    private int fromPage;//1是从卡券页面进入2是从首页进入3是活动页面进入4是从order页面进入

    public CarOrderRegisterFragment() {

    }

    /**
     * Keeps the given context in mContext; the no-argument constructor leaves it null.
     */
    public CarOrderRegisterFragment(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.co_register_frag, container, false);

        // initViews must come first because onTouch and initParam use the fields it assigns.
        initViews();
        onTouch();
        initParam();
        // Reports the page-open event to both analytics services each time the view is created.
        MobclickAgent.onEvent(getMaiCheActivity(), "createAccount");
        CalnenixDC.dcTrack("createAccount", CalnenixDC.WTEventType.Page, "CarOrderRegisterFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * 点击事件
     */
    private void onTouch() {
        toPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that come too quickly after the previous one, so a double tap does
                // not send two registration requests.
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // The submit click is counted before validation, so it is reported even when
                // registerServer then rejects the input.
                if (fromPage == 1) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_click_Coupon");
                    CalnenixDC.dcTrack("signup_click_Coupon", CalnenixDC.WTEventType.Click, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 2) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_click_Home");
                    CalnenixDC.dcTrack("signup_click_Home", CalnenixDC.WTEventType.Click, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 3) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_click_Lottery");
                    CalnenixDC.dcTrack("signup_click_Lottery", CalnenixDC.WTEventType.Click, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 4) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_click_Order");
                    CalnenixDC.dcTrack("signup_click_Order", CalnenixDC.WTEventType.Click, "CarOrderRegisterFragment.btn_submit");
                }
                registerServer();
            }
        });

        getVCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // Same two phone checks as registerServer; both run before any request is sent or
                // any countdown starts.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone), "好");
                    return;
                }
                if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {//验证手机号是否合法
                    PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
                    return;
                }
                // The request is sent and the countdown starts at once, without waiting for a
                // response; the confirm-code error callbacks set isThreadStop to end it early.
                loadSendConfirmData();
                // While the countdown label is shown the get-code label is hidden, so a second
                // thread is not started by tapping during a countdown.
                getVCodeTv.setVisibility(View.GONE);
                getVCodeTvReplace.setVisibility(View.VISIBLE);
                // Cleared before starting so that a stop raised earlier cannot end the new
                // countdown on its first check.
                isThreadStop = false;
                // A fresh Thread is needed each time because a Java Thread cannot be started
                // twice.
                updateVcode = new UpdataUIThread();
                updateVcode.start();
            }
        });

        TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
        callWithoutSMSTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reads the call-in number from stored configuration, falling back to the given
                // default when no value is configured.
                final String callPhone = ConfigUtil.getConfig(getMaiCheActivity(), "callWithoutSMS", "400-555-0100", ConsultantImpl.getInstance(getMaiCheActivity()).getConfigDao());

                // Left button only closes the dialog; right button dials the number through
                // Tool.postCall and then closes it.
                PopupUtil.createConfirmDialog(getMaiCheActivity(), "", "使用本手机拨打\n" + callPhone + "听确认码", Tool.getString(R.string.callWithoutSMSLeft), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                        arg0.dismiss();
                    }
                }, Tool.getString(R.string.callWithoutSMSRight), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Tool.postCall(getContext(), callPhone, false);
                        arg0.cancel();
                        arg0.dismiss();
                    }
                });

            }
        });
    }

    private void initViews() {
        toPayTv = (TextView) view.findViewById(R.id.toPayTv);
        getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
        getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
        pwdEt = (EditText) view.findViewById(R.id.pwdEt);
        nameEt = (EditText) view.findViewById(R.id.nameEt);
        backBtn = (Button) view.findViewById(R.id.btn_cancel);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops the countdown before leaving so its thread does not keep posting to a
                // screen that is going away.
                isThreadStop = true;
                if (isFirstToReg) {
                    ((LoginActivity) getMaiCheActivity()).close(false);
                } else {
                    dimiss();
                }

            }
        });

    }

    /**
     * 初始化变量
     */
    private void initParam() {
        // Relabels the submit button when the screen is used for login only.
        if (onlyLogin) {
            toPayTv.setText(getResources().getString(R.string.login_resgister_onlylogin));
        }

        // Each field's left icon follows one rule: the "_1" icon when it loses focus while empty,
        // otherwise the "_2" icon. For example, tapping the empty phone field shows phone_icon_2,
        // and leaving it empty shows phone_icon_1. Typing a number and then leaving keeps
        // phone_icon_2.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (phoneEt.getText() == null || phoneEt.getText().toString().length() <= 0)) {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.phone_icon_1);
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    phoneEt.getCompoundPaddingLeft();

                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.phone_icon_2);
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });
        // Same icon rule as the phone field, using the password icons.
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (pwdEt.getText() == null || pwdEt.getText().toString().length() <= 0)) {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.password_icon_1);
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.password_icon_2);
                    pwdEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });
        // Same icon rule, using the confirmation-code icons.
        VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (VcodeEt.getText() == null || VcodeEt.getText().toString().length() <= 0)) {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.vcode_icon_1);
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.vcode_icon_2);
                    VcodeEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

            }
        });

        // Same icon rule, using the name icons.
        nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && (nameEt.getText() == null || nameEt.getText().toString().length() <= 0)) {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.name_icon_1);
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    // 获取EditView的图片
                    Drawable drawable = getResources().getDrawable(R.drawable.name_icon_2);
                    nameEt.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }

            }
        });
    }


    /**
     * Created once on the first valid submit, then reused with the same callback for later
     * submits.
     */
    private RESTHttp<UsersBean> serialHttp;

    /**
     * 服务器注册接口
     */
    private void registerServer() {
        // Checks run in order: phone empty, phone format, code empty, password empty, password
        // shorter than 6, name empty. The first failure shows an alert and returns without
        // sending. For example, a valid phone and code with password "abc12" (5 characters) stops
        // at the length alert.
        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needphone), "好");
            return;
        }
        if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString())) {// 验证手机号是否合法
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_phoneError), "好");
            return;
        }
        if (TextUtils.isEmpty(VcodeEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needvcode), "好");
            return;
        }
        if (TextUtils.isEmpty(pwdEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needpwd), "好");
            return;
        }

        if (pwdEt.getText().toString().length() < 6) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_pwdLengthWarn), "好");
            return;
        }

        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needname), "好");
            return;
        }

        if (serialHttp == null) {
            serialHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadRemoteSerialDataCallBack, UsersBean.class);
        }
        // LinkedHashMap keeps the parameters in insertion order; all typed values are trimmed
        // before sending.
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("ConfirmCode", VcodeEt.getText().toString().trim());
        values.put("realName", nameEt.getText().toString().trim());
        values.put("pwd", pwdEt.getText().toString().trim());
        // Besides the form fields, the request carries the device identifier, the push
        // registration code and the app version code.
        values.put("machineCode", Tool.getPhoneImei());
        values.put("pushCode", PushUtil.getPushCode(getContext()));
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend("https://api.carshop.example/Adviser/Users/RegPost", values, RESTHttp.HttpMethod.POST, false);
    }

    /**
     * Handles the registration request, showing a non-cancelable progress dialog while it runs and
     * routing server error codes.
     */
    private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack = new RESTCallBack<UsersBean>() {

        @Override
        public void onSuccess(UsersBean responseInfo) {

            // A null response is ignored: nothing is stored and the screen stays open.
            if (responseInfo != null) {
                if (fromPage == 1) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_success_Coupon");
                    CalnenixDC.dcTrack("signup_success_Coupon", CalnenixDC.WTEventType.Event, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 2) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_success_Home");
                    CalnenixDC.dcTrack("signup_success_Home", CalnenixDC.WTEventType.Event, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 3) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_success_Lottery");
                    CalnenixDC.dcTrack("signup_success_Lottery", CalnenixDC.WTEventType.Event, "CarOrderRegisterFragment.btn_submit");
                } else if (fromPage == 4) {
                    MobclickAgent.onEvent(getMaiCheActivity(), "signup_success_Order");
                    CalnenixDC.dcTrack("signup_success_Order", CalnenixDC.WTEventType.Event, "CarOrderRegisterFragment.btn_submit");
                }
                // All login values are staged and committed before the login event is posted and
                // the activity is closed.
                PreferenceTool.put("isLogin", true);
                PreferenceTool.put("UserId", responseInfo.getUserId());
                PreferenceTool.put("UserName", responseInfo.getUserName());
                // Phone and password are stored from the input fields as typed, not from the
                // server response.
                PreferenceTool.put("UserPhone", phoneEt.getText().toString());
                PreferenceTool.put("UserPwd", pwdEt.getText().toString());
                PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                PreferenceTool.commit();
                // Posts an empty-string payload under the "login_Event" tag; the event bus
                // delivers it to subscribers registered for that tag.
                EventBus.getDefault().post("", "login_Event");

                ((LoginActivity) getMaiCheActivity()).close(true);
                // Stops the countdown after the activity has been asked to close.
                isThreadStop = true;
            }
        }

        @Override
        public void onStart() {
            // Replaces any dialog from an earlier request with an indeterminate progress dialog
            // (fourth argument true) that the user cannot cancel (fifth argument false).
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在注册，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            // The field is cleared after dismissal so later callbacks skip the dismiss.
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }


        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Transport-level failure: logs the message and shows it as a toast.
            Logger.e("loadRemoteSerialDataCallBack", msg);
            PopupUtil.showToast(getMaiCheActivity(), msg);
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {

            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                dialog = null;
            }
            // An existing phone number offers two choices. Going to login stops the countdown and
            // dismisses this fragment. Changing the number only closes the dialog so the user can
            // edit. Any other error code shows the server's message in a plain alert.
            if (errorCode == Constants.RegInfo_PhoneNumberExist) {
                PopupUtil.createConfirmDialog(getMaiCheActivity(),
                        "",
                        Tool.getString(R.string.resgister_tip_phoneNumberExist),
                        "去登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isThreadStop = true;
                                dimiss();
                            }
                        },
                        "更换号码",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

            } else {
                PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
            }
        }


        // Upload and download progress is not shown.
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

    };

    /**
     * 获取验证码
     */
    private RESTHttp<UsersBean> sendConfirmHttp;

    private void loadSendConfirmData() {
        if (sendConfirmHttp == null) {
            sendConfirmHttp = new RESTHttp<UsersBean>(getMaiCheActivity(), loadSendConfirmDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
        // The Type constant marks the code request as one for registration.
        values.put("Type", Constants.SENDCONFIRMCODE_TYPE_REG);
        values.put("phoneNum", phoneEt.getText().toString().trim());
        values.put("machineCode", Tool.getPhoneImei());
        values.put("clientVer", Tool.getVersionCode());
        // Sent as GET with the trimmed phone number; the click handler has already checked that
        // number.
        sendConfirmHttp.doSend("http://api.carshop.example/Adviser/Users/SendConfirmCode", values, RESTHttp.HttpMethod.GET, false);

    }

    private RESTCallBack<UsersBean> loadSendConfirmDataCallBack = new RESTCallBack<UsersBean>() {

        @Override
        public void onSuccess(UsersBean responseInfo) {
            // On success only a toast is shown; the countdown keeps running.
            PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");

        }

        @Override
        public void onStart() {

            // Uses the same dialog field as the registration callback, dismissing whatever is
            // shown first.
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在发送确认码，请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }

        @Override
        public void onStopped() {
            if (dialog != null) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            Logger.e("loadSendConfirmDataCallBack", msg);
            // Stopping the countdown makes the thread send REPLACE_UI, which brings the get-code
            // label back so the user can try again.
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.showToast(getMaiCheActivity(), msg);
        }

        @Override
        public void onResultError(int errorCode, String errorMsg) {
            // Same early stop as a transport failure, with the server's message shown in an alert
            // instead of a toast.
            isThreadStop = true;
            PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", errorMsg, "好");
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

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
        // Reports the fragment's visible period to the statistics helper, keyed by class name,
        // paired with onPause.
        StatisticalCollection.onFragmentStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(getClass().getName());
    }

    /**
     * Reports the entry event at the moment it is called, and stores the source used by the submit
     * and success events. It must therefore be called before the user submits for those events to
     * carry the right suffix.
     */
    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
        if (fromPage == 1) {
            MobclickAgent.onEvent(getMaiCheActivity(), "new_signup_Coupon");
            CalnenixDC.dcTrack("new_signup_Coupon", CalnenixDC.WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 2) {
            MobclickAgent.onEvent(getMaiCheActivity(), "new_signup_Home");
            CalnenixDC.dcTrack("new_signup_Home", CalnenixDC.WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 3) {
            MobclickAgent.onEvent(getMaiCheActivity(), "new_signup_Lottery");
            CalnenixDC.dcTrack("new_signup_Lottery", CalnenixDC.WTEventType.Page, "CarOrderLoginFragment");
        } else if (fromPage == 4) {
            MobclickAgent.onEvent(getMaiCheActivity(), "new_signup_Order");
            CalnenixDC.dcTrack("new_signup_Order", CalnenixDC.WTEventType.Page, "CarOrderLoginFragment");
        }
    }

    public boolean isFirstToReg() {
        return isFirstToReg;
    }

    /**
     * Read by the back button handler at click time, so it can be changed at any point before
     * then.
     */
    public void setFirstToReg(boolean isFirstToReg) {
        this.isFirstToReg = isFirstToReg;
    }

    @Override
    public void onDestroy() {
        // Setting the flag first ensures the loop condition fails. The interrupt then wakes the
        // thread from its sleep, so it exits at once instead of after up to a second.
        isThreadStop = true;
        if (updateVcode != null) {
            updateVcode.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Counts down 60 ticks, one per second, sending "还剩N" for N from 60 down to 1. After about 60
     * seconds, or after a stop, it sends REPLACE_UI.
     */
    private class UpdataUIThread extends Thread {

        @Override
        public void run() {
            super.run();
            int temp = 60;
            // The flag is checked once per tick, so a stop set from the main thread takes effect
            // by the next check.
            while (temp > 0 && !isThreadStop) {
                Message msg = new Message();
                msg.what = UPDATE_UI;
                msg.obj = "还剩" + temp;
                mHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                    // Reached only when the sleep completes. An interrupt skips the decrement and
                    // goes back to the loop check, so an interrupt alone, without the flag,
                    // repeats the same second.
                    temp--;
                } catch (InterruptedException e) {
                }
            }
            // Resets the shared flag on every exit, whether the count ran out or was stopped.
            isThreadStop = false;
            // Sent on every exit from the loop, so the get-code label always returns.
            mHandler.sendEmptyMessage(REPLACE_UI);
        }
    }

    /**
     * 在主线程中更新ui
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the Handler's looper, the only place the countdown's changes reach the
            // labels.
            switch (msg.what) {
                case UPDATE_UI:
                    // Appending "" turns the message object into the label text.
                    getVCodeTvReplace.setText(msg.obj + "");
                    break;
                case REPLACE_UI:
                    // Undoes the swap made in the get-code click handler.
                    getVCodeTvReplace.setVisibility(View.GONE);
                    getVCodeTv.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
}
