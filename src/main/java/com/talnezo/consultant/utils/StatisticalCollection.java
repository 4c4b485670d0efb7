package com.talnezo.consultant.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.calnenix.mobile.analytics.CalnenixDC;

/**
 * 友盟统计与 Calnenix 统计
 */
public class StatisticalCollection {

    public static void onActivityStart(Context v,String stringResId,Object... args) {
        MobclickAgent.onPageStart(stringResId);
        MobclickAgent.onResume(v);
    }

    public static void onActivityEnd(Context v,String stringResId,Object... args) {
        MobclickAgent.onPageEnd(stringResId);
        MobclickAgent.onPause(v);
    }

    public static void onFragmentStart(String eventId,Object... args) {
        MobclickAgent.onPageStart(eventId);
    }

    public static void onFragmentEnd(String eventId,Object... args) {
        MobclickAgent.onPageEnd(eventId);
    }

    public static void onEvent(Context v,String eventId, Object[] args, CalnenixDC.WTEventType type, String  appPageName) {

        if(args==null) {
            MobclickAgent.onEvent(v, eventId);
        } else if(args.length==1 && args[0] instanceof String) {
            MobclickAgent.onEvent(v, eventId, (String) args[0]);
        } else if(args.length==2 ) {
        }

        //2、webTrack 统计
        CalnenixDC.dcTrack(eventId, type, appPageName);
    }

}
