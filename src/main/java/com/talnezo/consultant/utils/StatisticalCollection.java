/*
 * Forwards page tracking to Umeng's MobclickAgent and sends events to both MobclickAgent and
 * CalnenixDC. Each start call should be paired with the matching end call for the same page name.
 */
package com.talnezo.consultant.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

/**
 * 友盟统计与 Calnenix 统计
 */
public class StatisticalCollection {

    public static void onActivityStart(Context context,String pageName,Object... args) {
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(context);
    }

    public static void onActivityEnd(Context context,String pageName,Object... args) {
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
    }

    public static void onFragmentStart(String eventId,Object... args) {
        MobclickAgent.onPageStart(eventId);
    }

    public static void onFragmentEnd(String eventId,Object... args) {
        MobclickAgent.onPageEnd(eventId);
    }

    /**
     * A null args sends a plain event, and a single String argument becomes the event label. Other
     * argument shapes send nothing to Umeng, while CalnenixDC.dcTrack runs in every case.
     */
    public static void onEvent(Context context,String eventId, Object[] args, CalnenixDC.WTEventType type, String  appPageName) {

        if(args==null) {
            MobclickAgent.onEvent(context, eventId);
        } else if(args.length==1 && args[0] instanceof String) {
            MobclickAgent.onEvent(context, eventId, (String) args[0]);
        } else if(args.length==2 ) {
        }

        //2、webTrack 统计
        CalnenixDC.dcTrack(eventId, type, appPageName);
    }

}
