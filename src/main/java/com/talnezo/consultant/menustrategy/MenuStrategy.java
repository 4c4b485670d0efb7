package com.talnezo.consultant.menustrategy;

import com.mivanix.eputils.fragment.BaseFragment;

/**
 * 切换菜单
 */
public interface MenuStrategy {
	
	/**
	 * 点击后切换菜单状态
	 */
	public void showMenuItem();
	
	
	/**
	 * 未选中时切换菜单状态
	 */
	public void hideMenuItem();
	
	
	/**
	 * 获取菜单子页面
	 */
	public BaseFragment getFragment();
	
	
	/**
	 * 获取标题
	 */
	public String getTitle();
	
}
