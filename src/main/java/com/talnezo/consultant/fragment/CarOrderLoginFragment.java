/*
 * Shows a phone-and-password login form that also offers three third-party sign-in buttons, and
 * every path ends in the same POST login request. Flags set before display (fromMain, initPhone,
 * noRegister, onlyLogin, isFirstToReg, fromPage) decide which controls show, what the phone box
 * starts with, and where cancel and register lead. Password login sends type 0 with the typed
 * credentials. Third-party login sends type 1, 2 or 3 with the provider's uid and token, and keeps
 * the AuthBean for use when the reply arrives. The shared callback either opens a
 * profile-completion screen when the server reports bind status "0", or saves the session to
 * preferences, posts a login event and closes the hosting login activity.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.KeyBoardUtil;
import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.PushUtil;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.bean.AuthBean;
import com.talnezo.consultant.bean.UsersBean;
import com.talnezo.consultant.utils.AuthUtil;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.LinkedHashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Clicks on the fields marked clickEventSource are handled by the onClick switch below, which
 * matches them by view id.
 */
@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = true)
@SuppressLint("ValidFragment")
public class CarOrderLoginFragment extends BaseFragment {

    /**
     * Read at submit time on the password path, and copied into phone on the third-party path.
     */
    private EditText phoneEt;
    private EditText passwordEt;
    private View view;
    /**
     * When true, onRefresh replaces the submit label, and the flag is passed on to the
     * recover-password and register screens.
     */
    private boolean onlyLogin = false;
    private ProgressDialog dialog;
    /**
     * Result of the last successful third-party sign-in. It is set to null on password login, so
     * that onSuccess falls back to phone and pwd.
     */
    private AuthBean authBean;
    /**
     * Captured when a request is sent and reused in onSuccess as the default id and token for
     * profile completion. pwd is also written to preferences on success.
     */
    private String phone;
    private String pwd;
    /**
     * Type of the latest request: 0 for password, 1 to 3 for the third-party buttons.
     */
    private int typeId;
    /**
     * Not read here; only forwarded to the recover-password and register screens.
     */
    private int fromPage;
    /**
     * Created lazily on the first submit and then reused, so every request reports to
     * loadRemoteSerialDataCallBack.
     */
    private RESTHttp<UsersBean> serialHttp;

    @ViewComponent(clickEventSource = true)
    private TextView getpwd_textView;

    @ViewComponent(clickEventSource = true)
    private Button btn_cancel;
    @ViewComponent(clickEventSource = true)
    private ImageButton qq_imageButton;
    @ViewComponent(clickEventSource = true)
    private ImageButton wx_imageButton;
    @ViewComponent(clickEventSource = true)
    private ImageButton sina_imageButton;
    /**
     * When true, cancel and register both just dismiss this screen instead of closing the activity
     * or opening registration.
     */
    private boolean isFirstToReg;
    @ViewComponent(clickEventSource = true)
    private TextView loginRsgisterTv;
    @ViewComponent(clickEventSource = true)
    private TextView toPayTv;
    private TextView title_textView;
    public Context mContext;


    /**
     * When true, the cancel button is hidden, the phone box starts empty and onActivityCreated
     * skips onRefresh.
     */
    private boolean fromMain;
    private String initPhone;
    /**
     * When true, the register link is hidden.
     */
    private boolean noRegister;

    /**
     * mContext is used only for the success and failure toasts. The no-argument constructor leaves
     * it unset.
     */
    public CarOrderLoginFragment(Context context) {
        this.mContext = context;
    }

    public CarOrderLoginFragment() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration comes before view setup so the Auth_WX bus result can be delivered. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        onTouch();

        // Only a screen opened from outside main gets onRefresh here, which clears the password
        // and applies the onlyLogin label.
        if (!fromMain) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated without attaching. Contents are configured later, in onActivityCreated.
        view = inflater.inflate(R.layout.co_login_frag, container, false);

        return view;
    }

    /**
     * 输入框焦点变化时切换图标
     */
    private void onTouch() {
        // Losing focus shows name_icon_1 when the box is empty and name_icon_2 otherwise. Gaining
        // focus always shows name_icon_2, so an empty box that is being edited still looks active.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (phoneEt.getText() == null || phoneEt.getText().toString().length()<= 0) {
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1), null, null, null);
                    } else {
                        phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
                    }
                } else {
                    phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_2), null, null, null);
                }
            }
        });

        // Same rule as the phone box, using the password icons.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (passwordEt.getText() == null|| passwordEt.getText().toString().length() <= 0) {
                        passwordEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_1), null, null, null);
                    } else {
                        passwordEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_2), null, null, null);
                    }
                } else {
                    passwordEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_2), null, null, null);
                }
            }
        });
    }

    public void onRefresh() {
        // The phone box is cleared only for the fromMain case. The password is always cleared and
        // its icon reset to the empty state.
        if (fromMain) {
            phoneEt.setText("");
            phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.name_icon_1), null, null, null);
        }
        passwordEt.setText("");
        passwordEt.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.password_icon_1), null, null, null);

        if (onlyLogin) {
            toPayTv.setText(getResources().getString(R.string.login_direct_onlylogin));
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // fromMain hides cancel and empties the phone box. Otherwise cancel shows and the box is
        // prefilled with initPhone, which may be null.
        if (fromMain) {
            btn_cancel.setVisibility(View.GONE);
            phoneEt.setText("");
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            phoneEt.setText(initPhone);
        }

        if (!noRegister) {
            loginRsgisterTv.setVisibility(View.VISIBLE);
        } else {
            loginRsgisterTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Tool.isFastDoubleClick flags are dropped before any branch runs, so a quick
        // double tap does not send two logins or open two screens.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                // For a first-time registration flow, cancel only dismisses this fragment.
                // Otherwise it asks the LoginActivity to close with false, the value that marks a
                // failed login.
                if (isFirstToReg) {
                    dimiss();
                } else {
                    ((LoginActivity) getMaiCheActivity()).close(false);
                }
                break;
            case R.id.toPayTv:
                // The toPayTv label acts as the submit button for password login.
                loadRemoveSeriesData();
                break;
            case R.id.getpwd_textView:
                // The recovery screen gets this fragment's onlyLogin and fromPage values, with
                // this fragment as its previous screen, and is shown in mainframe.
                GetpwdFragment fragment = new GetpwdFragment(getMaiCheActivity());
                fragment.setOnlyLogin(onlyLogin);
                fragment.setFromPage(fromPage);
                fragment.setPrevious(this);
                fragment.show(getMaiCheActivity(), R.id.mainframe);
                break;
            case R.id.loginRsgisterTv:
                if (isFirstToReg) {
                    dimiss();
                } else {
                    // The register screen receives the same flags plus isFirstToReg, and is shown
                    // in mainframe.
                    CarOrderRegisterFragment regi = new CarOrderRegisterFragment(getMaiCheActivity());
                    regi.setOnlyLogin(onlyLogin);
                    regi.setFromPage(fromPage);
                    regi.setFirstToReg(isFirstToReg);
                    regi.setPrevious(this);
                    regi.show(getMaiCheActivity(), R.id.mainframe);
                }
                break;
            case R.id.sina_imageButton:
                // Each provider button gets its own listener that forwards the result with a fixed
                // type id: 3 here, 2 for the next button and 1 for the last.
                AuthUtil.DoAuthListener sinaListener = new AuthUtil.DoAuthListener() {
                    @Override
                    public void onComplete(AuthBean ab) {
                        doAuthLogin(3, ab);
                    }
                };
                AuthUtil.doAuthBySina(getMaiCheActivity(), sinaListener);

                break;
            case R.id.wx_imageButton:
                AuthUtil.DoAuthListener wxListenr = new AuthUtil.DoAuthListener() {
                    @Override
                    public void onComplete(AuthBean ab) {
                        doAuthLogin(2, ab);
                    }
                };
                AuthUtil.doAuthByWeiXin(getMaiCheActivity(), wxListenr);
                break;
            case R.id.qq_imageButton:
                AuthUtil.DoAuthListener tencentListener = new AuthUtil.DoAuthListener() {
                    @Override
                    public void onComplete(AuthBean ab) {
                        doAuthLogin(1, ab);
                    }
                };
                AuthUtil.doAuthByQQ(getMaiCheActivity(), tencentListener);
                break;

        }
    }

    /**
     * 第三方登录
     *
     * @param loginType
     * @param ab
     */
    private void doAuthLogin(int loginType, AuthBean ab) {

        // Both the uid and the access token must be non-empty. Otherwise an alert is shown and no
        // request is sent.
        if (!TextUtils.isEmpty(ab.getUid()) && !TextUtils.isEmpty(ab.getAccess_token())) {
            authBean = ab;
            Logger.i("CarOrderLoginFragment.doAuthLogin", "@@ 第三方登录 loginType=" + loginType + ",uid=" + ab.getUid());
            // The typed phone is recorded, but the uid and token are what go out as userName and
            // pwd.
            phone = phoneEt.getText().toString();
            submitLogin(loginType, ab.getUid(), ab.getAccess_token());

        } else {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", "第三方登录信息获取失败", "好");
        }
    }

    /**
     * 校验输入后用账号密码登录
     */
    private void loadRemoveSeriesData() {

        // The phone is checked before the password, so an empty form only reports the missing user
        // name.
        if (TextUtils.isEmpty(phoneEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needusername), "好");
        } else if (TextUtils.isEmpty(passwordEt.getText().toString())) {
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", Tool.getString(R.string.resgister_tip_needInputPwd), "好");
        } else {
            phone = phoneEt.getText().toString();
            pwd = passwordEt.getText().toString();
            // Cleared so that onSuccess does not treat a password login as a third-party one.
            authBean = null;
            submitLogin(0, phone, pwd);
        }
    }

    /**
     * 提交登录
     *
     * @param typeId
     * @param userName
     * @param password
     */
    private void submitLogin(int typeId, String userName, String password) {
        if (serialHttp == null) {
            // Built on first use with the hosting activity and the shared callback.
            serialHttp = new RESTHttp<>(getMaiCheActivity(), loadRemoteSerialDataCallBack, UsersBean.class);
        }
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        // A LinkedHashMap keeps the parameters in insertion order. typeId is stored for later
        // reference.
        values.put("TypeId", typeId + "");
        this.typeId = typeId;
        values.put("userName", userName);
        values.put("pwd", password);
        // The device code, push code and client version are sent with every login, whatever its
        // type.
        values.put("machineCode", DeviceUtil.getPhoneImei(getContext()));
        values.put("pushCode", PushUtil.getPushCode(getContext()));
        values.put("clientVer", Tool.getVersionCode());
        serialHttp.doSend("https://api.autosales.example/Adviser/Users/LoginPost", values, RESTHttp.HttpMethod.POST, false);
        // Both keyboards are closed after the request is dispatched, so the progress dialog is not
        // covered.
        KeyBoardUtil.closeKeybord(phoneEt, getMaiCheActivity());
        KeyBoardUtil.closeKeybord(passwordEt, getMaiCheActivity());
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Message code 1 closes this screen without animation. Any other code is ignored.
            if (msg.what == 1) {
               dimissWithoutAnimations();
            }
        }
    };


    /**
     * 请求回调
     */
    private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack = new RESTCallBack<UsersBean>() {
        // Progress updates are not used.
        @Override
        public void onLoading(long total, long current, boolean isUploading) {

        }

        @Override
        public void onSuccess(UsersBean responseInfo) {
            // A null response is ignored, and no dialog is dismissed in that case.
            if (null != responseInfo) {
                // Bind status "0" opens profile completion. By default it passes the typed phone
                // and password and the server's user name. When the reply carries a type above 0
                // and a third-party AuthBean is kept, the provider's uid, token and nickname are
                // used instead. For example, type 2 with authBean set sends uid, token and
                // nickname.
                if ("0".equals(responseInfo.getBindStatus())) {
                    UpdateInfoFragment fragment = new UpdateInfoFragment(getMaiCheActivity());
                    int type = responseInfo.getTypeId();
                    String oAuthId = phone;
                    String oAuthToken = pwd;
                    String userName = responseInfo.getUserName();
                    if (type > 0 && authBean != null) {
                        oAuthId = authBean.getUid();
                        oAuthToken = authBean.getAccess_token();
                        userName = authBean.getNickname();
                    }
                    String mobile = responseInfo.getMobile();
                    fragment.setParams(type, oAuthId, oAuthToken, userName, mobile);
                    fragment.setPrevious(CarOrderLoginFragment.this);
                    fragment.show(getMaiCheActivity(), R.id.mainframe);
                    if (dialog != null) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    }
                } else {
                    if (dialog != null) {
                        PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
                    }
                    // The session fields are written together and committed before the event is
                    // posted, so subscribers to login_Event can already read them.
                    PreferenceTool.put("isLogin", true);
                    PreferenceTool.put("UserId", responseInfo.getUserId());
                    PreferenceTool.put("UserName", responseInfo.getUserName());
                    PreferenceTool.put("UserPhone", responseInfo.getMobile());
                    PreferenceTool.put("UserPwd", pwd);
                    PreferenceTool.put("TokenKey", responseInfo.getUserAccessToken());
                    PreferenceTool.put("TokenValue", responseInfo.getUserAccessSecret());
                    PreferenceTool.commit();
                    // The payload is an empty string; subscribers react to the login_Event tag.
                    EventBus.getDefault().post("", "login_Event");
                    PopupUtil.showToast(mContext, "登录成功");
                    // The activity is closed only when it is a LoginActivity. Any other host stays
                    // open.
                    if (getMaiCheActivity() != null && getMaiCheActivity() instanceof LoginActivity) {
                        ((LoginActivity) getMaiCheActivity()).close(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception error, String msg) {
            // Transport failures show the message as a toast. Server result errors, below, use a
            // blocking alert.
            if (null != dialog) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            PopupUtil.showToast(mContext, msg);
            Logger.e("loadRemoteSerialDataCallBack", msg);
        }

        @Override
        public void onResultError(int code, String msg) {
            if (null != dialog) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            PopupUtil.createAlertDialog(getMaiCheActivity(), "", msg, "好");
        }

        @Override
        public void onStopped() {
            // The progress dialog is also dismissed when the request is stopped.
            if (null != dialog) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
        }

        @Override
        public void onStart() {
            // Any earlier dialog is dismissed before a new indeterminate, non-cancelable one is
            // shown, so repeated requests never stack dialogs.
            if (null != dialog) {
                PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
            }
            dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在登录,请稍候...", true, false);
            PopupUtil.showDialog(getMaiCheActivity(), dialog);
        }
    };

    /**
     * 微信登录回调
     *
     * @param bean
     */
    @Subscriber(tag = "Auth_WX")
    public void postAuthByWX(AuthBean bean) {
        // The Auth_WX bus result is handled as type 2, the same type the matching button listener
        // uses.
        doAuthLogin(2, bean);
    }


    public boolean isOnlyLogin() {
        return onlyLogin;
    }

    public void setOnlyLogin(boolean onlyLogin) {
        this.onlyLogin = onlyLogin;
    }

    public void onResume() {
        super.onResume();
        // Start and end are reported under the class name, so each visit is paired in the
        // statistics.
        StatisticalCollection.onFragmentStart(this.getClass().getName());

    }

    public void onPause() {
        super.onPause();
        StatisticalCollection.onFragmentEnd(this.getClass().getName());

    }

    public void setFromPage(int page) {
        this.fromPage = page;
    }

    public boolean isFirstToReg() {
        return isFirstToReg;
    }

    public void setFirstToReg(boolean firstToReg) {
        isFirstToReg = firstToReg;
    }

    /**
     * 更新手机号
     *
     * @param phone
     */
    public void updatePhone(String phone) {
        // Ignored until the phone field exists.
        if (phoneEt != null) {
            phoneEt.setText(phone);
        }
    }

    /**
     * 更新密码
     *
     * @param psd
     */
    public void updatepasswordEt(String psd) {
        // Ignored until the password field exists.
        if (passwordEt != null) {
            passwordEt.setText(psd);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super ends bus delivery to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public boolean isFromMain() {
        return fromMain;
    }

    public void setFromMain(boolean fromMain) {
        this.fromMain = fromMain;
    }

    public String getInitPhone() {
        return initPhone;
    }

    public void setInitPhone(String initPhone) {
        this.initPhone = initPhone;
    }

    public boolean isNoRegister() {
        return noRegister;
    }

    public void setNoRegister(boolean noRegister) {
        this.noRegister = noRegister;
    }
}
