/*
 * Stand-in for the Calnenix analytics SDK: the logger the data store and CalnenixDC write to.
 */
package com.calnenix.mobile.analytics;

public interface ICalnenixLogger {
    void d(String msg);

    void d(String msg, Throwable t);

    void e(String msg);

    void e(String msg, Throwable t);
}
