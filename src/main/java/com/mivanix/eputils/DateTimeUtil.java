/*
 * Formats epoch milliseconds into fixed date patterns, parses such strings back into milliseconds,
 * and turns second counts into coarse Chinese duration labels. Each method builds a new
 * SimpleDateFormat per call, using the default time zone and locale. The parsers return 0 when
 * parsing fails, while the string converters return their input unchanged.
 */
package com.mivanix.eputils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类
 */
public class DateTimeUtil {
    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getNow() {
        // An empty string is returned if formatting throws.
        String now = "";
        try {
            Calendar calendar = Calendar.getInstance();
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            now = sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        return now;
    }

    /**
     * miliseconds时间转换为：2008/08/08 08:08:08
     *
     * @param miliseconds
     * @return
     */
    public static String getServerTimeYYYYMMDDHHMMSS(long miliseconds) {
        // Formatted in the device's default time zone, so the same millis can give different text
        // on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliseconds);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * miliseconds时间转换为：2008/08/08
     *
     * @param miliseconds
     * @return
     */
    public static String getServerTimeYYYYMMDD(long miliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliseconds);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * miliseconds时间转换为：2008-08-08 08:08:08
     *
     * @param miliseconds
     * @return
     */
    public static String getServerTimeYYYY_MM_DDHHMMSS(long miliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliseconds);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(calendar.getTime());
    }


    /**
     * miliseconds时间转换为：20030125070000000
     *
     * @param miliseconds
     * @return
     */
    public static String getTicks(long miliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(miliseconds);
        // Fixed-width and zero-padded, so strings of this form sort in time order when compared as
        // text.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 当前时间：20030125070000000
     *
     * @return
     */
    public static String getTicks() {
        long miliseconds = System.currentTimeMillis();
        return DateTimeUtil.getTicks(miliseconds);
    }

    /***
     * 时间转换
     * @param time 单位：秒
     * @return
     */
    public static String timeToString(long time) {
        String returnTime;
        // Each unit rounds up. For example, 61 s gives ceil(1.017) = 2分钟, 3541 s gives 1小时, and
        // 82801 s gives 1天. Any value from 1 to 60 gives 1分钟.
        if (time <= 0) {
            returnTime = "0分钟";
        } else if (time > 82800) {
            //大于23小时之后，以天为单位
            returnTime = (int)Math.ceil(time / 86400f) + "天";
        } else if (time > 3540) {
            //大于59分钟之后，以小时为单位
            returnTime = (int)Math.ceil(time / 3600f) + "小时";
        } else if (time > 60) {
            //大于59秒之后，以分钟为单位
            returnTime = (int)Math.ceil(time / 60f) + "分钟";
        } else {
            returnTime = "1分钟";
        }
        return returnTime;
    }

    /***
     * 时间转换(保留到分钟)
     * @param time 单位：秒
     * @return
     */
    public static String timeToStringForSevenDay(long time) {
        String returnTime;
        // Dropping leftover seconds above one hour changes the rounding. For example, 7259 s would
        // be ceil(2.016) = 3小时, but after truncation to 7200 it is 2小时.
        if(time > 3600){//大于一小时的时候，舍去不足一分钟的秒数
            int n = (int)(time / 60);
            time = n * 60;
        }
        if (time <= 0) {
            returnTime = "0分钟";
        } else if (time > 82800) {
            //大于23小时之后，以天为单位
            returnTime = (int)Math.ceil(time / 86400f) + "天";
        } else if (time > 3540) {
            //大于59分钟之后，以小时为单位
            returnTime = (int)Math.ceil(time / 3600f) + "小时";
        } else if (time > 60) {
            //大于59秒之后，以分钟为单位
            returnTime = (int)Math.ceil(time / 60f) + "分钟";
        } else {
            returnTime = "1分钟";
        }
        return returnTime;
    }

    /***
     * 按指定格式解析时间字符串，返回毫秒数，解析失败返回0
     */
    public static long getTimeForFormat(String time, String format){
        // Zero is also the result for the epoch instant itself, so callers cannot tell that case
        // apart from a failure.
        long longTime = 0;
        try{
            SimpleDateFormat sdf=new SimpleDateFormat(format);
            Date ServiceTime=sdf.parse(time);
            longTime = ServiceTime.getTime();
        }catch (Exception e){

        }
        return longTime;
    }

    /***
     * 按yyyy/MM/dd HH:mm:ss格式解析时间字符串，返回毫秒数，解析失败返回0
     */
    public static long getTimeForYYYYMMDDHHMMSS(String time){
        long longTime = 0;
        try{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date ServiceTime=sdf.parse(time);
            longTime = ServiceTime.getTime();
        }catch (Exception e){

        }
        return longTime;
    }

    /***
     * 按yyyy/MM/dd格式解析时间字符串，返回毫秒数，解析失败返回0
     */
    public static long getTimeForYYYYMMDD(String time){
        long longTime = 0;
        try{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
            Date ServiceTime=sdf.parse(time);
            longTime = ServiceTime.getTime();
        }catch (Exception e){

        }
        return longTime;
    }

    /***
     * 时间数据转换,将2017/08/01 13:23:00 转化为 08月01日
     */
    public static String LongTimeString2ShortTimeString(String time) {

        try{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // If parsing fails, the input string is returned unchanged.
            Date ServiceTime=sdf.parse(time);

            SimpleDateFormat sdf0 = new SimpleDateFormat("MM月dd日");
            time= sdf0.format(ServiceTime);
        }catch (Exception e){

        }
        return time;
    }
    /***
     * 时间数据转换,将oldFormat格式的时间字符串转化为newFormat格式，失败时原样返回
     */
    public static String formatTimeStr(String time, String oldFormat, String newFormat) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(oldFormat);
            Date serviceTime=sdf.parse(time);
            sdf = new SimpleDateFormat(newFormat);
            time = sdf.format(serviceTime);
        } catch (Exception e){
            // Unlike the other helpers, a failure here prints a stack trace before returning the
            // input unchanged.
            e.printStackTrace();
        }
        return time;
    }
}
