/*
 * Counts down once per second on a Timer thread, posting an Object[]{cdId, value} on EventBus
 * under the given tag at each tick. Values run from initValue down to endValue + 1. Then one last
 * post carries endValue and the timer cancels itself. Example: init 3 and end 0 post 3, 2, 1, then
 * 0. If initValue is not above endValue, the first tick posts endValue and stops.
 */
package com.talnezo.consultant.utils;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class CountdownTool {

    private String cdId;
    private int initValue;
    private int endValue;
    private String tag;
    /**
     * Volatile because the Timer thread reads and clears it while start and stop write it from the
     * caller's thread.
     */
    private volatile boolean isRunning;
    private int currentValue;
    private Timer lastTimer;

    public CountdownTool(String cdId, int initValue, int endValue, String tagMark) {
        this.cdId = cdId;
        this.initValue = initValue;
        this.endValue = endValue;
        this.tag = tagMark;
        this.isRunning = false;
    }

    public void start() {
        // A call to start while a count is running is ignored. A restart begins again at
        // initValue.
        if (!this.isRunning) {
            // A timer stopped but not yet at its next tick would run on beside the new one.
            if (lastTimer != null) {
                lastTimer.cancel();
            }
            final Timer mTimer = new Timer();
            lastTimer = mTimer;
            this.isRunning = true;
            this.currentValue = this.initValue;
            mTimer.scheduleAtFixedRate(new TimerTask() {
                                           @Override
                                           public void run() {
                                               // Post-decrement: the current value is posted, and
                                               // the next tick sees one less.
                                               int i = currentValue--;
                                               if (i > endValue && isRunning) {
                                                   EventBus.getDefault().post(new Object[]{cdId, i}, tag);
                                               } else {
                                                   EventBus.getDefault().post(new Object[]{cdId, endValue}, tag);
                                                   //到时间了，停止计时器
                                                   mTimer.cancel();
                                                   isRunning = false;
                                               }
                                           }
                                       }
                    , 0, 1000);
        }
    }

    public void stop() {
        // This takes effect on the next tick, which still posts endValue unless a new start()
        // cancels that timer first.
        isRunning = false;
    }
}
