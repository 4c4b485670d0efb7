/*
 * Drives the home tab of the main activity's menu. It swaps the tab's icon, text color and
 * background between selected and unselected looks, and hands out one HomeFragment built in the
 * constructor. Views are found in the activity's layout, so construction must follow that layout
 * being set.
 */
package com.talnezo.consultant.menustrategy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.fragment.HomeFragment;

public class HomeMenuStrategy implements MenuStrategy{

	private TextView menuItem_textView;
	private MainActivity context;
	private LinearLayout info_layout;
	private HomeFragment fragment;
	
	
	public HomeMenuStrategy(MainActivity context) {
		this.context = context;
		menuItem_textView = (TextView) context.findViewById(R.id.menuItem_home_textVeiw);
		info_layout = (LinearLayout) context.findViewById(R.id.info_layout);
		fragment = new HomeFragment(context);
	}
	
	
	@Override
	public void showMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_selected, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.blue_6899fa));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.gray_2b3549));
		// Home keeps the shared info layout visible, unlike the activity and more tabs, which hide
		// it.
		info_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_none, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.white));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public BaseFragment getFragment()
	{
		return fragment;
	}

	@Override
	public String getTitle() {
		// The title is resolved through the label view's context rather than the stored activity.
		return menuItem_textView.getContext().getResources().getString(R.string.menu_home2);
	}

}
