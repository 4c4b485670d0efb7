/*
 * Drives the my-consultant tab of the main activity's menu. It styles the tab's label like the
 * other tabs and keeps the shared info layout visible when selected. Four refreshable fragments
 * are built up front. On each call, getFragment chooses one of them from the stored login flag and
 * the status of the user's locally stored adviser record, read through ConsultantImpl, and passes
 * that status to the chosen fragment. Because the choice is remade on every call, a status saved
 * between calls changes which fragment is returned.
 */
package com.talnezo.consultant.menustrategy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MaiCheApplication;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.bean.AdviserBean;
import com.talnezo.consultant.fragment.MyConsultantAllOrderFragment;
import com.talnezo.consultant.fragment.MyConsultantNoOrderFragment;
import com.talnezo.consultant.fragment.MyConsultantOrderInvalidFragment;
import com.talnezo.consultant.fragment.MyConsultantWaitAllotFragment;
import com.talnezo.consultant.impl.ConsultantImpl;

public class MyConsultantMenuStrategy implements MenuStrategy {

	private MainActivity context;
	private TextView menuItem_textView;
	private LinearLayout info_layout;
	private MyConsultantNoOrderFragment consultantNoOrderFragment;//顾问状态默认为0
	private MyConsultantWaitAllotFragment consultantWaitAllotFragment;//顾问状态为1（待返分配顾问信息）
	private MyConsultantAllOrderFragment consultantAllOrderFragment;//顾问状态为2（显示全部的订单）
	private MyConsultantOrderInvalidFragment consultantOrderInvalidFragment;//顾问状态为其他（订单已失效的订单）
	public MyConsultantMenuStrategy(MainActivity context) {
		this.context = context;
		menuItem_textView = (TextView) context.findViewById(R.id.menuItem_myconsultant_textVeiw);
		info_layout = (LinearLayout) context.findViewById(R.id.info_layout);

		consultantNoOrderFragment = new MyConsultantNoOrderFragment(context);
		consultantNoOrderFragment.setRefreshable(true);

		consultantWaitAllotFragment = new MyConsultantWaitAllotFragment(context);
		consultantWaitAllotFragment.setRefreshable(true);
		consultantAllOrderFragment = new MyConsultantAllOrderFragment(context);
		consultantAllOrderFragment.setRefreshable(true);
		consultantOrderInvalidFragment = new MyConsultantOrderInvalidFragment(context);
		consultantOrderInvalidFragment.setRefreshable(true);

	}
	
	@Override
	public void showMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_myconsultant_selected, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.blue_6899fa));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.gray_2b3549));
		info_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_myconsultant_none, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.white));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public BaseFragment getFragment() {
		// The login flag and user id come from PreferenceTool, and the adviser is read through the
		// ConsultantImpl singleton. With no stored adviser, the status stays 0.
		boolean isLogin = PreferenceTool.get("isLogin", false);
		AdviserBean adviserBean = ConsultantImpl.getInstance(MaiCheApplication.mApp).getAdviser(PreferenceTool.get("UserId"));
		int iStatus = 0;
		if (adviserBean != null){
			iStatus = adviserBean.getStatus();
		}
		// A logged-out user, a missing adviser or status 0 all lead to the no-order fragment.
		// Otherwise status 1 picks the wait-allot fragment, 2 the all-order fragment, and any
		// other value the order-invalid fragment. For example, a logged-out user with stored
		// status 1 gets the no-order fragment with status 1.
		if (isLogin && adviserBean != null && iStatus != 0){
			if(iStatus == 1){
				consultantWaitAllotFragment.setICurrentStatus(iStatus);
				return consultantWaitAllotFragment;
			}else if(iStatus == 2){
				consultantAllOrderFragment.setICurrentStatus(iStatus);
				return consultantAllOrderFragment;
			}else{
				consultantOrderInvalidFragment.setICurrentStatus(iStatus);
				return  consultantOrderInvalidFragment;
			}
		}else {
			consultantNoOrderFragment.setICurrentStatus(iStatus);
			return consultantNoOrderFragment;
		}
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.menu_myconsultant);
	}

}
