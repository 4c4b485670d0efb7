/*
 * Drives the more tab of the main activity's menu. Selection swaps the label to its highlighted
 * icon and colors and hides the shared info layout, while deselection restores the plain look.
 * getFragment returns the one SettingFragment built in the constructor. View lookups need the
 * activity's layout to be set before construction.
 */
package com.talnezo.consultant.menustrategy;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.fragment.BaseFragment;
import com.talnezo.consultant.R;
import com.talnezo.consultant.activity.MainActivity;
import com.talnezo.consultant.fragment.SettingFragment;

public class MoreMenuStrategy implements MenuStrategy {

	private TextView menuItem_textView;
	private MainActivity context;
	private LinearLayout info_layout;

	private SettingFragment settingFragment;
	
	public MoreMenuStrategy(MainActivity context) {
		this.context = context;
		menuItem_textView = (TextView) context.findViewById(R.id.menuItem_more_textVeiw);
		info_layout = (LinearLayout) context.findViewById(R.id.info_layout);
		settingFragment = new SettingFragment (context);
	}
	
	@Override
	public void showMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_more_selected, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.blue_6899fa));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.gray_2b3549));
		// The layout is hidden here and not restored in hideMenuItem; the tab selected next sets
		// the visibility it needs.
		info_layout.setVisibility(View.GONE);
	}

	@Override
	public void hideMenuItem() {
		menuItem_textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_more_none, 0, 0, 0);
		menuItem_textView.setTextColor(context.getResources().getColor(R.color.white));
		menuItem_textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public BaseFragment getFragment() {
		return settingFragment;
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.menu_more);
	}

}
