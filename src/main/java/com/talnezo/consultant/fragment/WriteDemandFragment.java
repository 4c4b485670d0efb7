/*
 * Shows the consultant-request screen: one button opens CreateActivity and another shows a
 * centered tip dialog. When the stored consultant for the saved user and city has status 3 and a
 * message not yet shown, a banner slides down, stays for three seconds, slides back up, and the
 * order is marked as shown. Pull-to-refresh talks to the rest of the app only through EventBus
 * tags, so the fragment is registered between onActivityCreated and onDestroy. Refresh works only
 * if setRefreshable was called before onActivityCreated, because the pull mode is fixed there.
 */
package com.talnezo.consultant.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.CreateActivity;
import com.talnezo.consultant.bean.AdviserDetailBean;
import com.talnezo.consultant.impl.ConsultantImpl;
import com.talnezo.consultant.utils.Refreshable;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 说明：填写需求fragment
 */

@ViewContainer(useIoc = true)
@SuppressLint({"ValidFragment","NewApi"})
public class WriteDemandFragment extends BaseFragment implements
		Refreshable {
	// Android recreates fragments through this public no-argument constructor, so it must remain
	// even though the other constructor exists.
	public WriteDemandFragment() {
	}
	public Context mContext;
	// Keeps the passed Context in mContext; nothing else in this class reads it.
	public WriteDemandFragment(Context mContext) {
		this.mContext = mContext;
	}
	private String orderId;
	private View view;
	// The dialog is built once in initViews and reused on every askDemandTV click; its content is
	// set only after it is shown.
	private Dialog tipDialog;
	// Set by viewDownAnim and cleared by viewUpAnim, so one slide-down/slide-up cycle marks the
	// order as shown only once.
	private boolean isShowAnim;
	private TextView noConsultantTv;
	private RelativeLayout tipDialogLayout;
	@ViewComponent(clickEventSource = true)
	private TextView putDemandTv,askDemandTV;
	private PullToRefreshLinearLayout pullToRefreshScrollView;
	LayoutInflater mInflater;
	private View layout_img;
	private ImageView faviconImg;
	private boolean isRefreshable;//isRefreshable 是否可刷新

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		view = inflater.inflate(R.layout.write_demand_layout, container, false);
		initViews();
		return view;
	}

	// A message with what == 1 dismisses without animations; any other code is ignored.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dimissWithoutAnimations();
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Maps fragment show/hide onto the user-visible hint, so a hidden fragment counts as not
		// visible.
		setUserVisibleHint(!hidden);
	}

	protected void onVisible() {
		super.onVisible();
		// The user and city come from preferences with an empty default, so a missing value is
		// looked up as an empty id.
		String userId = PreferenceTool.get("UserId",
				"");
		String cityId = PreferenceTool.get("CITY_ID",
				"");
		AdviserDetailBean item = ConsultantImpl.getInstance(getMaiCheActivity()).getMyConsultant(userId, cityId);
		// The banner is shown only when the order exists, status is 3, the fragment is visible and
		// isShowMsg is 0.
		if (item != null && item.getOrderInfo() != null && item.getStatus() == 3 && isVisible &&
				item.getOrderInfo().getIsShowMsg() == 0) {
			Handler handler = new Handler();
			// The 500 ms delay lets the view appear before the banner drops in.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					noConsultantTv.setVisibility(View.VISIBLE);
					viewDownAnim(pullToRefreshScrollView);
				}
			}, 500);
			// The order is marked as shown right away, not when the animation ends, so revisiting
			// the screen does not queue the banner again.
			ConsultantImpl.getInstance(getMaiCheActivity()).updateOrderIsShowMsg(item.getOrderInfo().getOrderId(), userId);
		}
	}

	private void initTipDialogParam() {
		// Inflated with a null parent because the layout is later set as the dialog window's
		// content, not added to this fragment's view.
		tipDialogLayout = (RelativeLayout) mInflater.inflate(R.layout.tip_dailog_layout, null);
		ImageView closeImg = (ImageView) tipDialogLayout.findViewById(R.id.closeImg);
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tipDialog.dismiss();
			}
		});

	}

	private void initTipDialog() {
		WindowManager windowManager = getMaiCheActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
		// The width is the screen width less 90 pixels, so 1080 gives a 990-pixel dialog.
		lp.width = display.getWidth() - 90; // 设置宽度
		tipDialog.getWindow().setAttributes(lp);
		tipDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tipDialog.getWindow().setWindowAnimations(R.style.tip_dialog_style);
		try {
			// onClick calls this after show(), so this layout replaces the one AlertDialog
			// installs when it is first shown.
			tipDialog.getWindow().setContentView(tipDialogLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initParam() {
		// Skipped until initViews has run, because the banner view does not exist before then.
		if (noConsultantTv != null) {
			String userId = PreferenceTool.get("UserId","");
			String cityId = PreferenceTool.get("CITY_ID","");
			AdviserDetailBean item = ConsultantImpl.getInstance(getMaiCheActivity()).getMyConsultant(userId, cityId);
			if (item != null && item.getOrderInfo() != null )  {
				// orderId is kept so viewUpAnim can mark this order again when the banner leaves.
				orderId = item.getOrderInfo().getOrderId();
			}
			if (item != null && item.getOrderInfo() != null && item.getStatus() == 3 && isVisible &&
					item.getOrderInfo().getIsShowMsg() == 0) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						noConsultantTv.setVisibility(View.VISIBLE);
						viewDownAnim(pullToRefreshScrollView);
					}
				}, 500);
				ConsultantImpl.getInstance(getMaiCheActivity()).updateOrderIsShowMsg(item.getOrderInfo().getOrderId(), userId);
			}
		}
	}
	@Override
	public void onRefresh() {
		super.onRefresh();
		initParam();
		// Makes faviconImg a square with the side equal to layout_img's measured height, so 120
		// gives 120 × 120.
		int w = layout_img.getMeasuredHeight();
		ViewGroup.LayoutParams p = faviconImg.getLayoutParams();
		p.width = w;
		p.height = w;
		faviconImg.setLayoutParams(p);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		putDemandTv = (TextView) view.findViewById(R.id.putDemandTv);
		askDemandTV = (TextView) view.findViewById(R.id.askDemandTV);
		noConsultantTv = (TextView) view.findViewById(R.id.noConsultantTv);
		layout_img = view.findViewById(R.id.layout_img);
		faviconImg = (ImageView) view.findViewById(R.id.faviconImg);
		int w = layout_img.getMeasuredHeight();
		ViewGroup.LayoutParams p = faviconImg.getLayoutParams();
		p.width = w;
		p.height = w;
		faviconImg.setLayoutParams(p);
		if (tipDialog == null) {
			AlertDialog.Builder tipDialogBuilder = null;
			// On API levels above GINGERBREAD_MR1 the themed builder constructor is used directly.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				tipDialog = new AlertDialog.Builder(getMaiCheActivity(),R.style.quo_pre_dialog).create();
			} else {
				tipDialogBuilder = new AlertDialog.Builder(getMaiCheActivity());
				// On older levels the themed constructor is tried, and NoSuchMethodError falls
				// back to the plain builder.
				try {
					tipDialogBuilder = new AlertDialog.Builder(getActivity(),R.style.quo_pre_dialog);
				} catch (NoSuchMethodError e) {
					tipDialogBuilder = new AlertDialog.Builder(getActivity());
				}
				tipDialog = tipDialogBuilder.create();
			}
			initTipDialogParam();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are dropped, so one tap cannot open two activities or
		// dialogs.
		if(Tool.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.putDemandTv: {			//按钮区分点击事件
			Intent intent = new Intent(getMaiCheActivity(), CreateActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.askDemandTV: {
			// The dialog is built here as well in case it was not created in initViews.
			if (tipDialog != null) {
				tipDialog.show();
				initTipDialog();
			} else {
				tipDialog = new AlertDialog.Builder(getMaiCheActivity(),R.style.quo_pre_dialog).create();
				initTipDialogParam();
				tipDialog.show();
				initTipDialog();
			}
			break;
		}

		default:
			break;
		}

	}

	private void viewDownAnim(final View view) {
		// Slides the view from 36 dp above its place down to rest over 500 ms.
		ObjectAnimator animDown =  ObjectAnimator.ofFloat(view, "translationY",-DeviceUtil.dip2px(getMaiCheActivity(), 36),0).setDuration(500);
		animDown.start();
		isShowAnim = true;
		animDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			@Override
			public void onAnimationEnd(Animator animator) {
				// The view stays down for 3000 ms before it slides back up.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (view != null) {
							viewUpAnim(view);
						}
					}
				},3000);
			}
			@Override
			public void onAnimationCancel(Animator animator) {

			}
			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	private void viewUpAnim(final View view) {
		// Moves the view back to 36 dp above its resting place, the reverse of viewDownAnim.
		ObjectAnimator animDown =  ObjectAnimator.ofFloat(view, "translationY",0,-DeviceUtil.dip2px(getMaiCheActivity(), 36)).setDuration(500);
		animDown.start();
		animDown.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}
			@Override
			public void onAnimationEnd(Animator animator) {
				// After slide-up the order is marked through orderId, which only initParam sets.
				if (isShowAnim) {
					isShowAnim = false;
					String userId = PreferenceTool.get("UserId",
							"");
					ConsultantImpl.getInstance(getMaiCheActivity()).updateOrderIsShowMsg(orderId, userId);
				}
			}
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering here lets the @Subscriber methods below receive the refresh start and
		// complete tags.
		EventBus.getDefault().register(this);
		/**
		 * isRefreshable 是否可刷新
		 */
		if (isRefreshable) {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		pullToRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<LinearLayout> refreshView) {
				// The pull itself only posts "reloadAdviserInfo". The spinner stops when
				// "refreshComplete_EventTag" comes back.
				EventBus.getDefault().post("", "reloadAdviserInfo");
			}
		});
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void setRefreshable(boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}
	@Override
	public boolean isRefreshable() {
		return isRefreshable;
	}
	@Subscriber(tag = "refreshComplete_EventTag")
	public void refreshCompleteBySubscribe(String uselessString) {
		pullToRefreshScrollView.onRefreshComplete();
	}
	@Subscriber(tag = "refreshStart_EventTag")
	public void refreshStartBySubscribe(String uselessString) {
		pullToRefreshScrollView.setRefreshing(true);
	}
	/**
	 * 以下是统计所需代码
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Start and end statistics are paired by this class name in onResume and onPause.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}
}
