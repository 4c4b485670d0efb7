package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivanix.eputils.ConfigUtil;
import com.mivanix.eputils.DeviceUtil;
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
import com.talnezo.consultant.utils.CountdownTool;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 更新用户信息
 */

@ViewContainer(useIoc = true)
@SuppressLint("ValidFragment")
public class UpdateInfoFragment extends BaseFragment
{
	private static final String TAG = "UpdateInfoFragment";

	private Button backBtn;
	private View view;
	private TextView toPayTv;
	private TextView getVCodeTv;
	private TextView getVCodeTvReplace;
	private EditText phoneEt;
	private EditText VcodeEt;
	private EditText nameEt;

	/**
	 * Built on the first submit that passes validation and reused for every later one; results go
	 * to loadRemoteSerialDataCallBack.
	 */
	private RESTHttp<UsersBean> serialHttp;

	/**
	 * One progress dialog shared by both request callbacks; each onStart replaces whatever is
	 * stored here.
	 */
	private ProgressDialog dialog;

	/**
	 * Set only by the one-argument constructor; nothing in this class reads it.
	 */
	public Context mContext;

	/**
	 * Identifies the current countdown; postVCodeTime drops ticks carrying any other id, so a
	 * discarded countdown cannot change the labels.
	 */
	private String cdId;// 倒计时id
	private CountdownTool countdownTool;

	// 请求参数
	private int typeId;
	private String oAuthId;
	private String oAuthToken;
	private String userName;
	private String mobile;
	private RESTHttp<JSONObject> sendConfirmHttp;

	public UpdateInfoFragment()
	{
	}

	public UpdateInfoFragment(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Must be called before onCreateView, because initViews reads mobile to prefill the phone box.
	 * A typeId of 0 makes loadSendConfirmData ask for a registration-type code, and any other
	 * value a login-type code. oAuthId and oAuthToken are sent unchanged in the bind request.
	 */
	public void setParams(int typeId, String oAuthId, String oAuthToken,
	                      String userName, String mobile)
	{
		this.typeId = typeId;
		this.oAuthId = oAuthId;
		this.oAuthToken = oAuthToken;
		this.userName = userName;
		this.mobile = mobile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// initViews must run first, because onTouch and initParam attach listeners to the views it
		// looks up.
		view = inflater.inflate(R.layout.update_info_frag, container, false);
		initViews();
		onTouch();
		initParam();
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Pairs with the unregister in onDestroy; without it postVCodeTime would receive no ticks
		// and the code button would never come back.
		EventBus.getDefault().register(this);
	}

	private void onTouch()
	{
		toPayTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The fast-double-click guard keeps a double tap from sending two bind requests.
				if (!Tool.isFastDoubleClick())
				{
					updateInfo();
				}
			}
		});

		getVCodeTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (!Tool.isFastDoubleClick())
				{
					if (TextUtils.isEmpty(phoneEt.getText().toString()))
					{
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								Tool.getString(R.string.resgister_tip_needphone), "好");
					}
					else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText()
							.toString()))
					{
						PopupUtil.createAlertDialog(getMaiCheActivity(), "",
								Tool.getString(R.string.resgister_tip_phoneError), "好");
					}
					else
					{
						// The request is sent before the countdown starts; if it fails or returns
						// an error, the callback stops countdownTool and sets it to null.
						loadSendConfirmData();

						getVCodeTv.setVisibility(View.GONE);
						getVCodeTvReplace.setVisibility(View.VISIBLE);
						// A new tool and id are made only when countdownTool is null: at first
						// use, or after back, failure or error. A tool that simply reached zero is
						// stopped but kept, so the next tap restarts it under the same cdId. A new
						// id is "vcode" followed by the current epoch milliseconds.
						if (countdownTool == null)
						{
							cdId = "vcode" + new Date().getTime();
							countdownTool = new CountdownTool(cdId, 60, 0, TAG + "@vcode");
						}
						countdownTool.start();
					}
				}
			}
		});

		TextView callWithoutSMSTv = (TextView) view.findViewById(R.id.callWithoutSMSTv);
		callWithoutSMSTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The number comes from the stored config key callWithoutSMS, falling back to the
				// literal default when none is stored.
				final String callPhone = ConfigUtil.getConfig(getContext(), "callWithoutSMS", "400-000-0000", ConsultantImpl.getInstance(getMaiCheActivity()).getConfigDao());
				PopupUtil.createConfirmDialog(
						getMaiCheActivity(),
						"",
						"使用本手机拨打\n" + callPhone + "听确认码",
						Tool.getString(R.string.callWithoutSMSLeft),
						new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface comfirmDialog, int which)
							{
								comfirmDialog.cancel();
								comfirmDialog.dismiss();
							}
						},
						Tool.getString(R.string.callWithoutSMSRight),
						new DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface comfirmDialog, int which)
							{
								// Only the right-hand button places the call; the left one just
								// closes the dialog.
								Tool.postCall(getContext(), callPhone, false);
								comfirmDialog.cancel();
								comfirmDialog.dismiss();
							}
						});
			}
		});
	}

	private void initViews()
	{
		toPayTv = (TextView) view.findViewById(R.id.toPayTv);
		getVCodeTv = (TextView) view.findViewById(R.id.getVCodeTv);
		getVCodeTvReplace = (TextView) view.findViewById(R.id.getVCodeTvReplace);
		phoneEt = (EditText) view.findViewById(R.id.phoneEt);
		VcodeEt = (EditText) view.findViewById(R.id.VcodeEt);
		nameEt = (EditText) view.findViewById(R.id.nameEt);

		// A phone passed through setParams prefills the box and shows the filled icon at once,
		// since the focus listeners change icons only when focus changes.
		if(!TextUtils.isEmpty(mobile))
		{
			phoneEt.setText(mobile);
			phoneEt.setCompoundDrawablesWithIntrinsicBounds(getResources()
										.getDrawable(R.drawable.phone_icon_2), null, null, null);
		}

		backBtn = (Button) view.findViewById(R.id.btn_cancel);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!Tool.isFastDoubleClick())
				{
					// Stopping and clearing the countdown here means the next visit's tap builds a
					// fresh tool with a new cdId.
					if (countdownTool != null)
					{
						countdownTool.stop();
						countdownTool = null;
					}

					dimiss();
				}
			}
		});
	}

	// 初始化必要参数
	private void initParam()
	{
		// All three focus listeners follow one rule: the _2 icon while the field is focused or
		// holds text, the _1 icon when it is unfocused and empty.
		phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{

				if (!hasFocus)
				{
					if (phoneEt.getText() == null
							|| phoneEt.getText().toString().length() <= 0)
							{
								phoneEt.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.phone_icon_1), null,
										null, null);
							}
					else
					{
						phoneEt.getCompoundPaddingLeft();
						phoneEt.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.phone_icon_2), null, null,
								null);
					}
				}
				else
				{
					phoneEt.getCompoundPaddingLeft();
					phoneEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(
									R.drawable.phone_icon_2), null, null, null);
				}
			}
		});

		VcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{

				if (!hasFocus)
				{
					if (VcodeEt.getText() == null
							|| VcodeEt.getText().toString().length() <= 0)
							{
								VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.vcode_icon_1), null,
										null, null);
							}
					else
					{
						VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.vcode_icon_2), null, null,
								null);
					}
				}
				else
				{
					VcodeEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.vcode_icon_2),
							null, null, null);
				}
			}
		});

		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{

				if (!hasFocus)
				{
					if (nameEt.getText() == null
							|| nameEt.getText().toString().length() <= 0)
							{
								nameEt.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.name_icon_1), null,
										null, null);
							}
					else
					{
						nameEt.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.name_icon_2), null, null,
								null);
					}
				}
				else
				{
					nameEt.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.name_icon_2),
							null, null, null);
				}
			}
		});
	}

	private void phoneIsExist()
	{
		// 如果手机号已存在，引导登陆
		// 将手机号显示还原，只显示前三和后四位
		mobile = phoneEt.getText().toString().trim();
		String phone = mobile;
		// Masks the middle of the number: "12345678901" becomes "123" + "****" + "8901", since
		// substring(7) keeps index 7 to the end. Strings shorter than 11 characters are shown
		// whole.
		if (phone.length() > 0 && phone.length() >= 11)
		{
			String temp = phone.substring(0, 3);
			temp += "****";
			temp += phone.substring(7);
			phone = temp;
		}
		PopupUtil.createConfirmDialog(getMaiCheActivity(), "", phone
						+ "已是注册用户，请登录", "立即登录",
				new DialogInterface.OnClickListener()
				{
					// If the previous fragment is a CarOrderLoginFragment, it receives the entered
					// phone and an empty password before this fragment closes.
					public void onClick(DialogInterface alertDialog, int which)
					{
						// 跳转至登录页
						if (getPrevious() != null
								&& getPrevious() instanceof CarOrderLoginFragment)
						{
							((CarOrderLoginFragment) getPrevious()).updatePhone(mobile);
							((CarOrderLoginFragment) getPrevious()).updatepasswordEt("");
						}
						dialog.dismiss();
						dimiss();
					}
				}, "关闭", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface alertDialog, int which)
					{
						dialog.dismiss();
					}
				}
		);
	}

	/**
	 * 修改用户信息
	 */
	private void updateInfo()
	{
		// The checks run in this order and stop at the first failure with an alert: name present,
		// phone present, phone format, code present.
		if (TextUtils.isEmpty(nameEt.getText().toString()))
		{
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needname), "好");
		}
		else if (TextUtils.isEmpty(phoneEt.getText().toString()))
		{
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needphone), "好");
		}
		else if (!ValidateUtil.isMobilePhoneNum(phoneEt.getText().toString()))
		{
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_phoneError), "好");
		}
		else if (TextUtils.isEmpty(VcodeEt.getText().toString()))
		{
			PopupUtil.createAlertDialog(getMaiCheActivity(), "",
					Tool.getString(R.string.resgister_tip_needvcode), "好");
		}
		else
		{
			if (serialHttp == null)
			{
				serialHttp = new RESTHttp<UsersBean>(getMaiCheActivity(),
						loadRemoteSerialDataCallBack, UsersBean.class);
			}

			// LinkedHashMap keeps insertion order, so the parameters go out in the order they are
			// put below.
			LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

			// The trimmed phone is stored back into mobile as well as being sent.
			mobile = phoneEt.getText().toString().trim();

			values.put("TypeId", typeId + "");
			values.put("OAuthId", oAuthId);
			values.put("OAuthToken", oAuthToken);
			values.put("UserName", nameEt.getText().toString().trim());
			values.put("Mobile", mobile);
			values.put("ConfirmCode", VcodeEt.getText().toString().trim());
			values.put("MachineCode", DeviceUtil.getPhoneImei(getContext()));
			values.put("PushCode", PushUtil.getPushCode(getContext()));
			values.put("ClientVer", Tool.getVersionCode());

			// token and confirm code are left out of the log
			Logger.v(TAG + ".updateInfo", "@@ 绑定易车账号：" + "keys=" + values.keySet());
			serialHttp.doSend("https://api.carshop.example/Adviser/Users/BindYiCheUser",
					values, RESTHttp.HttpMethod.POST, false);
		}
	}

	/**
	 * 发送确认码
	 */
	private void loadSendConfirmData()
	{
		if (sendConfirmHttp == null)
		{
			sendConfirmHttp = new RESTHttp<JSONObject>(getMaiCheActivity(),
					loadSendConfirmDataCallBack, JSONObject.class);
		}

		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

		// typeId 0 selects the registration code type; every other value selects the login type.
		if (typeId == 0)
		{
			values.put("Type", Constants.SENDCONFIRMCODE_TYPE_REG);
		}
		else
		{
			values.put("Type", Constants.SENDCONFIRMCODE_TYPE_Login);
		}
		values.put("phoneNum", phoneEt.getText().toString().trim());
		values.put("machineCode", Tool.getPhoneImei());
		values.put("clientVer", Tool.getVersionCode());
		sendConfirmHttp.doSend("https://api.carshop.example/Adviser/Users/SendConfirmCode",
				values, RESTHttp.HttpMethod.GET, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts a timing pair keyed by the class name, which onPause closes with the matching end
		// call.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}

	@Subscriber(tag = TAG + "@vcode")
	private void postVCodeTime(Object[] infos)
	{
		// infos must hold a String id at index 0 and an Integer of remaining seconds at index 1;
		// the casts below depend on that layout.
		String cdId = (String) infos[0];
		if (this.cdId == null || !this.cdId.equals(cdId))
		{
			return;
		}

		int sec = (Integer) infos[1];

		// At zero or below, the button comes back and the tool is stopped but kept, so cdId stays
		// valid for a restart. A tick of 5 instead shows "还剩5".
		if (sec <= 0)
		{
			getVCodeTvReplace.setVisibility(View.GONE);
			getVCodeTv.setVisibility(View.VISIBLE);
			if (countdownTool != null)
			{
				countdownTool.stop();
			}
		}
		else
		{
			getVCodeTvReplace.setText("还剩" + sec);
		}
	}

	/**
	 * Callback for the bind request. Field initialisers build it when the fragment is constructed,
	 * before any request exists.
	 */
	private RESTCallBack<UsersBean> loadRemoteSerialDataCallBack = new RESTCallBack<UsersBean>()
	{

		@Override
		public void onStart()
		{
			// Dismisses any dialog left from the other request before showing this one, so only
			// one progress dialog is on screen.
			if (dialog != null)
			{
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
			dialog = ProgressDialog.show(getMaiCheActivity(), "", "正在提交请求,请稍候...",
					true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onFailure(Exception arg0, String arg1)
		{
			Logger.e("loadRemoteSerialDataCallBack", arg1);
			PopupUtil.showToast(getMaiCheActivity(), arg1);
		}

		@Override
		public void onStopped()
		{
			if (dialog != null)
			{
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		public void onSuccess(UsersBean result)
		{
			if (result != null)
			{
				// Only a bind status of "0" counts as failure; any other value, including null, is
				// treated as success. A null result does nothing.
				if("0".equals(result.getBindStatus()))
				{
					PopupUtil.createAlertDialog(getMaiCheActivity(), "", "账号信息绑定失败", "好");
				}
				else
				{
					// All login keys are written and then committed together. UserPwd is stored as
					// an empty string.
					PreferenceTool.put("isLogin", true);
					PreferenceTool.put("UserId", result.getUserId());
					PreferenceTool.put("UserName", result.getUserName());
					PreferenceTool.put("UserPhone", result.getMobile());
					PreferenceTool.put("UserPwd", "");
					PreferenceTool.put("TokenKey", result.getUserAccessToken());
					PreferenceTool.put("TokenValue", result.getUserAccessSecret());
					PreferenceTool.commit();
					// Posts an empty payload under the tag login_Event to any subscriber on that
					// tag.
					EventBus.getDefault().post("", "login_Event");

					// Shown from the hosting activity, whichever constructor made this fragment.
					PopupUtil.showToast(getMaiCheActivity(), "绑定成功");

					// The countdown is cleared before the host closes. The cast below requires the
					// hosting activity to be a LoginActivity.
					if (countdownTool != null)
					{
						countdownTool.stop();
						countdownTool = null;
					}


					((LoginActivity)getMaiCheActivity()).close(true);
				}
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
		}

		@Override
		public void onResultError(int errCode, String errMessage)
		{
			// A phone-exists code offers login instead; other errors show the server message, or
			// the fallback text when it is null or empty.
			if (errCode == Constants.RegInfo_PhoneNumberExist)
			{
				phoneIsExist();
			}
			else
			{
				if (errMessage == null || errMessage.length() <=0)
				{
					errMessage = "用户信息绑定失败";
				}
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errMessage, "好");
			}
		}
	};

	/**
	 * Callback for the code request; it shares dialog and countdownTool with the bind callback.
	 */
	private RESTCallBack<JSONObject> loadSendConfirmDataCallBack = new RESTCallBack<JSONObject>()
	{

		@Override
		public void onStart()
		{
			PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			dialog = ProgressDialog.show(getMaiCheActivity(), "",
					"正在发送确认码,请稍候...", true, false);
			PopupUtil.showDialog(getMaiCheActivity(), dialog);
		}

		@Override
		public void onFailure(Exception arg0, String arg1)
		{
			Logger.e("loadSendConfirmDataCallBack", arg1);

			// Discarding the countdown means the next tap builds a new one with a fresh cdId.
			if (countdownTool != null)
			{
				countdownTool.stop();
				countdownTool = null;
			}

			PopupUtil.showToast(getMaiCheActivity(), arg1);
		}

		@Override
		public void onStopped()
		{
			if (dialog != null)
			{
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
			}
		}

		public void onSuccess(JSONObject result)
		{
			// The response is only logged; nothing is read from it.
			PopupUtil.showToast(getMaiCheActivity(), "6位数字确认码已经发送到您的手机");
			Logger.v("GetpwdFragment.loadSendConfirmDataCallBack.onSuccess",
					"@@ code=" + result);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading)
		{
		}

		@Override
		public void onResultError(int errCode, String errMessage)
		{
			// As in onFailure, the countdown is discarded before the error is handled.
			if (countdownTool != null)
			{
				countdownTool.stop();
				countdownTool = null;
			}

			if (errCode == Constants.RegInfo_PhoneNumberExist)
			{
				phoneIsExist();
			}
			else
			{
				// The progress dialog is dismissed before the error alert is shown.
				PopupUtil.dismissDialog(getMaiCheActivity(), dialog);
				PopupUtil.createAlertDialog(getMaiCheActivity(), "", errMessage, "好");
			}
		}
	};

	@Override
	public void onDestroy()
	{
		// Unregistering first stops further ticks from reaching postVCodeTime; the tool is then
		// stopped but not set to null.
		EventBus.getDefault().unregister(this);

		if (countdownTool != null)
		{
			countdownTool.stop();
		}
		super.onDestroy();
	}

	public void onClick()
	{
	}
}
