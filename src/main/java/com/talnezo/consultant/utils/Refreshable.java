/*
 * Contract for a page to report and toggle whether pull-to-refresh is allowed.
 */
package com.talnezo.consultant.utils;

/**
 * 控制页面是否可下拉刷新
 */
public interface Refreshable{
	public boolean isRefreshable();
	public void setRefreshable(boolean refreshable);
}
