/*
 * Drives the activity tab of the main activity's menu. It restyles that tab's label when the tab
 * is selected or deselected, and supplies a refreshable web fragment that loads a fixed activity
 * page under the activity title. Its views are looked up in the activity's layout, so it must be
 * built after that layout is set. The same fragment instance is returned on every getFragment
 * call.
 */
package com.talnezo.consultant.menustrategy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.fragment.OrderWebViewFragment;

public class ActMenuStrategy implements MenuStrategy {

	private TextView menuItem_textView;
	private OrderWebViewFragment activityFragment;
	private MainActivity context;
	private LinearLayout info_layout;
	
	public ActMenuStrategy(MainActivity context) {
		this.context = context;
		menuItem_textView = (TextView) context.findViewById(R.id.menuItem_act_textVeiw);
		info_layout = (LinearLayout) context.findViewById(R.id.info_layout);
		activityFragment = new OrderWebViewFragment(context);
		activityFragment.setRefreshable(true);
		activityFragment.setParams("http://h5.consultant-app.example/adviser/Activity.aspx", 
				context.getResources().getString(R.string.activity_str), false);
	}
	
	@Override
	public void showMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_act_selected, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.blue_6899fa));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.gray_2b3549));
		// Selecting this tab hides the shared info layout. hideMenuItem leaves its visibility
		// alone, so the showMenuItem of the next selected tab decides it.
		info_layout.setVisibility(View.GONE);
	}

	@Override
	public void hideMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_act_none, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.white));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public BaseFragment getFragment() {
		return activityFragment;
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.menu_act);
	}

}
