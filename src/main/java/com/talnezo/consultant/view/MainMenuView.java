/*
 * Implements a four-item menu bar in which one item at a time is marked selected. A tap or
 * setSelectedIndex goes through onClick, which marks the matching item selected and the rest
 * unselected. onClick then records the index and reports it to the optional listener. Item indices
 * follow the order in which init adds them.
 */
package com.talnezo.consultant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanix.eputils.ioc.IocManager;
import com.mivanix.eputils.ioc.annotation.ViewComponent;

import java.util.ArrayList;
import java.util.List;

public class MainMenuView extends LinearLayout implements View.OnClickListener{

	@ViewComponent(clickEventSource = true)
	private View my_myconsultant; //我的顾问
	@ViewComponent(clickEventSource = true)
	private View my_myorder; //我的订单
	@ViewComponent(clickEventSource = true)
	private View activity;//活动
	@ViewComponent(clickEventSource = true)
	private View more;
	private View container;
	private OnSelectedChangeListener listener;

	/**
	 * Stays -1 until something is selected, so getSelectedIndex returns -1 before any selection.
	 */
	private int currentIndex = -1;
	private Context context;
	private List<View> menuItems = new ArrayList<>();
	public MainMenuView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		init();
	}
	public MainMenuView(Context context){
		super(context);
		this.context = context;
		init();
	}

	/**
	 * 设置选中项更改监听
	 * @param listener
     */
	public void setOnSelectedChangeListener(OnSelectedChangeListener listener){
		this.listener = listener;
	}

	/**
	 * After the autowire call, the annotated views are appended in a fixed order. That order
	 * defines indices 0 to 3 for selection and for the listener.
	 */
	private void init(){
		LayoutInflater infate = LayoutInflater.from(context);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		IocManager.getInstance(context).autowireView(context, this,container, this);
		menuItems.add(my_myconsultant);
		menuItems.add(my_myorder);
		menuItems.add(activity);
		menuItems.add(more);
	}

	@Override
	public void onClick(View v) {
		// If v matches no item, index stays -1. Every item is then deselected, while currentIndex
		// and the listener are left unchanged.
		int index = -1;
		for (int i = 0; i < menuItems.size(); i++) {
			if (v == menuItems.get(i)) {
				index = i;
				menuItems.get(i).setSelected(true);
			}else{
				menuItems.get(i).setSelected(false);
			}
		}
		if (index != -1) {
			currentIndex = index;
			onSelectedChange(index);
		}
	}


	/**
	 * 通过索引截定值来选择item项
	 * @param index
     */
	public  void setSelectedIndex(int index){
		// The index is clamped into range before being routed through onClick. With four items, 7
		// becomes 3 and -2 becomes 0.
		if (index < 0) {
			index = 0;
		}
		if (index >= menuItems.size()) {
			index = menuItems.size() - 1;
		}
		onClick(menuItems.get(index));
	}

	private void  onSelectedChange(int currentIndex){
		// With no listener registered, the change is recorded in currentIndex but nobody is
		// notified.
		if (listener != null) {
			this.listener.OnSelectedChange(currentIndex);
		}
	}

	public int getSelectedIndex(){
		return this.currentIndex;
	}

	/**
	 *SeclectItem 更改
	 */
	public interface  OnSelectedChangeListener{

		/**
		 * 选中更改
		 * @param currentIndex 当前选中 的索引
		 */
		public void OnSelectedChange(int currentIndex);
	}
}
