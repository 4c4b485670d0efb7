/*
 * Stand-in for the Calnenix analytics SDK (CalnenixDataCollector): the collection service is not
 * rebuilt, so events are accepted and dropped. Usable before ConfigureDC; debug is off; the log
 * goes to android.util.Log.
 */
package com.calnenix.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class CalnenixDataCollector {

    private static final String TAG = "Calnenix";

    private static final CalnenixDataCollector instance = new CalnenixDataCollector();

    private static final ICalnenixLogger log = new ICalnenixLogger() {
        @Override
        public void d(String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void d(String msg, Throwable t) {
            Log.d(TAG, msg, t);
        }

        @Override
        public void e(String msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        @Override
        public void e(String msg, Throwable t) {
            Log.e(TAG, msg, t);
        }
    };

    private CalnenixDataCollector() {
    }

    public static CalnenixDataCollector getInstance() {
        return instance;
    }

    public static boolean isDebugOn() {
        return false;
    }

    public static ICalnenixLogger getLog() {
        return log;
    }

    public void onButtonClick(String eventPath, String eventDesc, String eventType, Map<String, String> customData)
            throws IllegalCalnenixParameterValueException {
    }

    public void onCustomEvent(String eventPath, String eventDesc, Map<String, String> customData) {
    }
}
