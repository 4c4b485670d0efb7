/*
 * Static front end that sends analytics events to the CalnenixDataCollector singleton. Each of the
 * three senders builds a fresh map. It adds the last known WT.gd_mobile value from mobile and,
 * after the first call, the milliseconds since the previous call as WT.dat. It then records the
 * current time in dt. Those two static fields are shared by every sender, so the interval always
 * runs from whichever sender ran last.
 */
package com.calnenix.mobile.analytics;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计WebTrends类
 */
public class CalnenixDC { 
	public enum WTEventType {
		Click("click"), 
		Page("page"), 
		Event("event");
		
	    private String id; 
	    WTEventType(String id) {
	        this.id = id; 
	    } 
	    public String Value() { return id; }
	} 
	
	/**
	 * 最后一次传入的WT.gd_mobile参数值
	 */
	public static String mobile = "";
	/**
	 * 上一次统计事件的时间
	 */
	public static Date dt = null;
	
	/**
	 * dcTrack(机顶盒收集统计接口)
	 * @param title(标题)
	 * @param type(事件类型)
	 * @param pageName(页面地址)
	 */
	public static void dcTrack(String title, WTEventType type, String pageName) {	   
		// The page name is sent as the value of the WT.event key, using the key/value layout of
		// the array overload.
		dcTrack(title, type, new String[]{ "WT.event", pageName });
	}
	
	/**
	 * dcTrack(机顶盒收集统计接口)
	 * @param title(标题)
	 * @param type(事件类型)
	 * @param strs(参数，按键值对依次排列)
	 */
	public static void dcTrack(String title, WTEventType type, String[] strs) {	   
		try {
			Map<String, String> customData = new HashMap<String, String>();
			if(!"".equals(mobile)) {
				customData.put("WT.gd_mobile", mobile);//会话Id
			}		
			Date now = new Date();
			if(dt != null) {
				// Example: a previous call at 1000 ms and this one at 4500 ms give a WT.dat of
				// "3500".
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));//页面停留时间			
			}
			dt = now;					
			// An odd-length array is ignored as a whole, so {"a","b","c"} adds nothing. A pair
			// with a null key or a null value is skipped.
			if(strs != null && strs.length % 2 == 0) {
				for(int i=0; i<strs.length; i=i+2) {
					if(strs[i] != null && strs[i+1] != null) {
						customData.put(strs[i], URLEncoder.encode(strs[i+1]));
						// A WT.gd_mobile passed here replaces the stored value in this call's map,
						// where it is URL-encoded. It is kept unencoded in mobile for later calls.
						if("WT.gd_mobile".equals(strs[i])) {
							mobile = strs[i+1];//会话Id
						}
					}			
				}
			}			
			// A null title becomes "No Title", which is then passed both as-is and URL-encoded.
			String thisTitle = (title != null ? title : "No Title");
		    CalnenixDataCollector.getInstance().onButtonClick(thisTitle, 
		    		URLEncoder.encode(thisTitle), type.Value(), customData);		
		} catch (IllegalCalnenixParameterValueException e) {
			// Only this exception type is caught here, while dcOpen and dcException catch every
			// Exception.
			CalnenixDataCollector.getInstance().getLog().e(e.getMessage());
		}
	}
	
	/**
	 * dcOpen(启动统计接口)
	 */
	public static void dcOpen() {
		try {
			Map<String, String> customData = new HashMap<String, String>();
			if(!"".equals(mobile)) {
				customData.put("WT.gd_mobile", mobile);//会话Id
			}		
			Date now = new Date();
			if(dt != null) {		
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));//页面停留时间
			}	
			customData.put("wt.open", "open");
			dt = now;					
		    CalnenixDataCollector.getInstance().onCustomEvent("/open", "click", customData);		
		} catch(Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e(ex.getMessage());
		}
	}
	
	/**
	 * dcException(异常统计接口)
	 * @param exMessage(异常信息)
	 */
	public static void dcException(String exMessage) {
		try {
			Map<String, String> customData = new HashMap<String, String>();
			if(!"".equals(mobile)) {
				customData.put("WT.gd_mobile", mobile);//会话Id
			}		
			Date now = new Date();
			if(dt != null) {			
				customData.put("WT.dat", Long.toString(now.getTime() - dt.getTime()));//页面停留时间				
			}
			// Unlike the values in dcTrack, the message is stored without URL encoding.
			customData.put("wt.error", exMessage);
			dt = now;					
		    CalnenixDataCollector.getInstance().onCustomEvent("/error", "click", customData);		
		} catch(Exception ex) {
			CalnenixDataCollector.getInstance().getLog().e(ex.getMessage());
		}
	}
}
