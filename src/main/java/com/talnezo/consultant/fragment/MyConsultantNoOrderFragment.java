/*
 * Shows the my-consultant screen for a user with no order: a pull-to-refresh container, a login
 * prompt shown only while the stored "isLogin" preference is false, and a booking button. After
 * the activity is created it sets the pull mode from the inherited isRefreshable flag, sends pulls
 * to the inherited loadServerAdviserInfo, updates the prompt, then calls the inherited onRefresh.
 * The loadLocalData and refreshCompleted overrides re-check the prompt and stop the pull
 * indicator.
 */
package com.talnezo.consultant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.ioc.annotation.ViewComponent;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearLayout;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.DemandActivity;
import com.talnezo.consultant.activity.LoginActivity;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.calnenix.mobile.analytics.CalnenixDC;

@ViewContainer(useIoc = true)
@SuppressLint({"ValidFragment", "NewApi"})
public class MyConsultantNoOrderFragment extends MyConsultantBaseFragment {

	// Both click-source ids declared here are the cases that onClick switches on.
	@ViewComponent(clickEventSource = true, id = R.id.tv_my_consultant_to_login)
	private TextView tvToLogin;
	@ViewComponent(clickEventSource = true, id = R.id.btn_my_consultant_booking)
	private Button btnBooking;
	@ViewComponent(id = R.id.pullToRefreshView)
	private PullToRefreshLinearLayout pullToRefreshLinearLayout;

	// Public no-argument constructor lets Android re-create the fragment; only the Context
	// overload assigns the inherited context that onClick uses to start activities.
	public MyConsultantNoOrderFragment() {
	}

	public MyConsultantNoOrderFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With the flag off the mode is DISABLED, so the user cannot pull and refreshListener is
		// never triggered, even though it is still attached below.
		if (isRefreshable) {
			pullToRefreshLinearLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			pullToRefreshLinearLayout.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		pullToRefreshLinearLayout.setOnRefreshListener(refreshListener);
		
		// initView runs before onRefresh, so the prompt matches the stored login flag as soon as
		// the view is set up.
		initView();
		
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_consultant_no_order, container, false);

		return view;
	}

	/***
	 * 初始化view
	 */
	private void initView() {
		// If the prompt was not bound, nothing is changed and no exception is thrown.
		if (tvToLogin != null) {
			if (PreferenceTool.get("isLogin", false)) {
				tvToLogin.setVisibility(View.GONE);
			} else {
				tvToLogin.setVisibility(View.VISIBLE);
			}
		}
	}

	// Each pull from the top calls the inherited loadServerAdviserInfo; refreshCompleted is what
	// returns the header to rest afterwards.
	PullToRefreshBase.OnRefreshListener<LinearLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
		@Override
		public void onRefresh(PullToRefreshBase<LinearLayout> refreshView) {
			loadServerAdviserInfo();
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_my_consultant_to_login:
			// 跳转到登录页面
			intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			// Each navigation also records a click event tagged with this class name, using the
			// application object rather than the fragment context.
			StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_Signin", null,
					CalnenixDC.WTEventType.Click, "MyConsultantNoOrderFragment");
			break;
		case R.id.btn_my_consultant_booking:
			// 跳转到约车页面
			intent = new Intent(context, DemandActivity.class);
			context.startActivity(intent);
			StatisticalCollection.onEvent(MaiCheApplication.mApp, "myadviser_click_booking", null,
					CalnenixDC.WTEventType.Click, "MyConsultantNoOrderFragment");
			break;
		default:
			break;
		}
	}

	@Override
	public void refreshCompleted() {
		// Ends the pull indicator's refreshing state.
		pullToRefreshLinearLayout.onRefreshComplete();
	}
	
	// The only local state here is the login flag, so a reload just re-evaluates the prompt's
	// visibility.
	@Override
	public void loadLocalData() {
		//重新刷新一下
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, both keyed by class name.
		StatisticalCollection.onFragmentStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatisticalCollection.onFragmentEnd(this.getClass().getName());
	}
}
