/*
 * Thin static wrappers over android.util.Log at four levels. Each passes msg through
 * String.valueOf, so a null message is written as the text "null", and tags pass through
 * unchanged.
 */
package com.mivanix.eputils;

import android.util.Log;

/**
 * 日志输出，包装 android.util.Log；msg 为 null 时输出 "null"（Log 对 null 会抛异常）
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
