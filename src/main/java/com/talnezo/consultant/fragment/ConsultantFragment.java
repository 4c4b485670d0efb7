/*
 * Shows the user's consultant: mobile, name, avatar, a car picture with titles from the order, and
 * a WeiXin code that can be copied. initParam fills the views from ConsultantImpl.getMyConsultant,
 * using the UserId and CITY_ID stored in preferences, and runs on onRefresh. EventBus is
 * registered in onActivityCreated and unregistered in onDestroy. Pulling down posts
 * "reloadAdviserInfo", and the refreshStart and refreshComplete tags drive the pull indicator.
 * Tapping the phone layout asks before placing a call, and tapping the WeiXin text copies it to
 * the clipboard.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.ImageUtil;
import com.mivanix.eputils.PopupUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.AdviserDetailBean;
import com.talnezo.consultant.bean.OrderBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.BitmapHelp;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint("ValidFragment")
@ViewContainer(useIoc = true)
public class ConsultantFragment extends BaseFragment implements Refreshable {

	private View view;

	public Context mContext;

	// 顾问个人信息展示
	private TextView putDemandTv;

	@ViewComponent(clickEventSource = true)
	private TextView askDemandTV;

	private TextView consultantName111Tv;

	private TextView carInfoTitle1;
	private TextView carInfoTitle2;
	private TextView carInfoTitle3;


	private SimpleDraweeView vp_carColorPic;

	private ImageView faviconImg;

	private ImageView faviconBgImg;

	@ViewComponent(clickEventSource = true)
	private RelativeLayout putDemandLayout;

	private View layout_img;

	public ConsultantFragment() {
		super();
	}

	public ConsultantFragment(Context context) {
		mContext = context;
	}

	@Override
	public void setOrder(String processOrderId) {
		super.setOrder(processOrderId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 注册EventBus
		EventBus.getDefault().register(this);

		// isRefreshable must be set through setRefreshable before this runs; otherwise pulling
		// stays disabled.
		if (isRefreshable) {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<LinearLayout> refreshView) {
				// The pull does not reload here; it posts an empty string under the
				// "reloadAdviserInfo" tag for a subscriber to act on.
				EventBus.getDefault().post("", "reloadAdviserInfo");
			}
		});
	}

	@Override
	public void onRefresh() {
		super.onRefresh();

		initParam();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.consultant_demand_layout, container,
				false);

		initViews();

		return view;
	}

	private void initParam() {

		// A null result, or one without adviser info, leaves every view showing what it showed
		// before.
		adviserDetailBean = ConsultantImpl.getInstance(getMaiCheActivity())
				.getMyConsultant(PreferenceTool.get("UserId"),
						PreferenceTool.get("CITY_ID"));

		if (adviserDetailBean != null && adviserDetailBean.getAdviserInfo() != null) {
			// 计算头像大小
			int w = layout_img.getMeasuredHeight();

			// The avatar is the measured height of layout_img minus the adviser_p dimension, and
			// its background gets the full height. For example, a height of 200 px and a dimension
			// of 20 px give a 180 px avatar on a 200 px background.
			ViewGroup.LayoutParams p = faviconImg.getLayoutParams();
			int wp = getMaiCheActivity().getResources().getDimensionPixelSize(
					R.dimen.adviser_p);
			p.width = w - wp;
			p.height = w - wp;
			faviconImg.setLayoutParams(p);

			ViewGroup.LayoutParams p1 = faviconBgImg.getLayoutParams();
			p1.width = w;
			p1.height = w;
			faviconBgImg.setLayoutParams(p1);

			putDemandTv.setText(adviserDetailBean.getAdviserInfo().getMobile());
			consultantName111Tv.setText(adviserDetailBean.getAdviserInfo()
					.getAdviserName());

			// Without order info the car picture and titles keep what they showed before.
			if(adviserDetailBean.getOrderInfo() != null){
				BitmapHelp.display(vp_carColorPic,
						adviserDetailBean.getOrderInfo().getCarSerialPhoto());
				OrderBean ob = adviserDetailBean.getOrderInfo();
				// Joins the year type, the literal 款 and a space, then the series show name.
				String text1=ob.getYearType() + "款 " + ob.getCarSerialShowName();
				carInfoTitle1.setText(text1);
				String text2 = ob.getCarName();
				carInfoTitle2.setText(text2);
				String cityName =adviserDetailBean.getOrderInfo().getCityName();
				// An empty city name keeps the previous third title.
				if(!TextUtils.isEmpty(cityName)){
					carInfoTitle3.setText("购车城市"+cityName);
				}
			}
			
			// The WeiXin text is shown only when a code exists and is hidden otherwise.
			if (!TextUtils.isEmpty(adviserDetailBean.getAdviserInfo()
					.getWeiXinCode())) {
				askDemandTV.setVisibility(View.VISIBLE);
				// The tag holds the code, but onClick reads it again from adviserDetailBean.
				askDemandTV.setTag(adviserDetailBean.getAdviserInfo()
						.getWeiXinCode());
			} else {
				askDemandTV.setVisibility(View.GONE);
			}

			ImageUtil
					.showHeadImage(getMaiCheActivity(), adviserDetailBean.getAdviserInfo().getPhoto(), faviconImg, R.drawable.nophoto);
		}
	}

	private void initViews() {
		putDemandTv = (TextView) view.findViewById(R.id.putDemandTv);
		askDemandTV = (TextView) view.findViewById(R.id.askDemandTV);
		consultantName111Tv = (TextView) view
				.findViewById(R.id.consultantName111Tv);

		carInfoTitle1 = (TextView) view
				.findViewById(R.id.carInfoTitle1);

		carInfoTitle2 = (TextView) view
				.findViewById(R.id.carInfoTitle2);

		carInfoTitle3 = (TextView) view
				.findViewById(R.id.carInfoTitle3);
		
		vp_carColorPic = (SimpleDraweeView) view
				.findViewById(R.id.vp_carColorPic);

		faviconImg = (ImageView) view.findViewById(R.id.faviconImg);
		putDemandLayout = (RelativeLayout) view
				.findViewById(R.id.putDemandLayout);
	}

	@Override
	public void onClick(View v) {
		if (!Tool.isFastDoubleClick()) {// 防连续快速双击，只执行一次点击事件
			switch (v.getId()) {
			case R.id.putDemandLayout:
				// The null checks ignore taps made before a consultant has loaded.
				if (adviserDetailBean != null && adviserDetailBean.getAdviserInfo() != null) {
					// In the confirmation dialog, the left button only closes it and the right one
					// places the call to the same mobile number.
					PopupUtil.createConfirmDialog(getMaiCheActivity(), "",
							"使用本手机拨打\n"
									+ adviserDetailBean.getAdviserInfo().getMobile(),
							Tool.getString(R.string.callWithoutSMSLeft),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.cancel();
									arg0.dismiss();
								}
							}, Tool.getString(R.string.callWithoutSMSRight),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Tool.postCall(getContext(), adviserDetailBean.getAdviserInfo().getMobile(), false);
									arg0.cancel();
									arg0.dismiss();
								}
							});
				}

				break;

			case R.id.askDemandTV:
				if (adviserDetailBean != null && adviserDetailBean.getAdviserInfo() != null) {
					copy2Clip(adviserDetailBean.getAdviserInfo()
							.getWeiXinCode());
				}
				break;
			default:
				break;
			}

		}
	}

	@SuppressLint("NewApi")
	private void copy2Clip(String text) {
		ClipboardManager cmb = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// If building or setting the clip throws, the code falls back to setText on the same
		// manager and shows no toast.
		try {
			ClipData clip = null;
			clip = ClipData.newPlainText("counselor_WeiXinCode", text);
			cmb.setPrimaryClip(clip);

			PopupUtil.showToast(getContext(), "已复制微信号" + text + ",请在微信中添加好友");
		} catch (Exception e) {
			cmb.setText(text);
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// Matches the registration in onActivityCreated so the bus stops delivering to this
		// fragment once it is destroyed.
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Defaults to false, so the pull mode is DISABLED unless setRefreshable(true) comes first.
	 */
	private boolean isRefreshable;

	@Override
	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	@Override
	public boolean isRefreshable() {
		return isRefreshable;
	}

	/**
	 * The string payload is ignored; the event only ends the pull indicator.
	 */
	@Subscriber(tag = "refreshComplete_EventTag")
	public void refreshCompleteBySubscribe(String data) {
		pullToRefreshScrollView.onRefreshComplete();
	}

	/**
	 * The string payload is ignored; the event only starts the pull indicator.
	 */
	@Subscriber(tag = "refreshStart_EventTag")
	public void refreshStartBySubscribe(String data) {
		pullToRefreshScrollView.setRefreshing(true);
	}

	private AdviserDetailBean adviserDetailBean;

	/**
	 * Message code 1 closes the fragment without animations; other codes do nothing.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dimissWithoutAnimations();
			}
		}
	};
	private PullToRefreshLinearLayout pullToRefreshScrollView;


	@Override
	public void onResume() {
		super.onResume();
		// Reports the runtime class name on resume and pause, so a subclass is logged under its
		// own name.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}
}
