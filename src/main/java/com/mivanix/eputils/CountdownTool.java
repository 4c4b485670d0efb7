/*
 * Counts down once per second from initValue toward endValue on a java.util.Timer thread, posting
 * an array of cdId and the value to the default EventBus under the given tag. start restarts from
 * initValue and cancels any earlier timer. stop clears isRunning, so the next tick posts endValue
 * and cancels the timer.
 */
package com.mivanix.eputils;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class CountdownTool {
    private String cdId;
    private String tag;
    private int initValue;
    private int endValue;
    private volatile boolean isRunning;
    private int currentValue;
    private Timer lastTimer;

    public CountdownTool(int initValue, int endValue, String tagMark) {
        this(StringUtil.getNewGuid(), initValue, endValue, tagMark);
    }

    public CountdownTool(String cdId, int initValue, int endValue, String tagMark) {
        this.cdId = cdId;
        this.initValue = initValue;
        this.endValue = endValue;
        this.tag = tagMark;
        this.isRunning = false;
    }

    public void start() {
        if(!isRunning) {
            // A timer stopped but not yet at its next tick would run on beside the new one.
            if (lastTimer != null) {
                lastTimer.cancel();
            }
            final Timer timer = new Timer();
            lastTimer = timer;
            isRunning = true;
            currentValue = initValue;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Post, then decrement. For 3 to 0 it posts 3, 2 and 1 at 0, 1 and 2 s, then 0
                    // at 3 s and cancels; when initValue is at most endValue, only endValue is
                    // posted.
                    int t = currentValue--;
                    if (t > endValue && isRunning) {
                        EventBus.getDefault().post(new Object[]{cdId, t}, tag);
                    } else {
                        EventBus.getDefault().post(new Object[]{cdId, endValue}, tag);
                        timer.cancel();
                        isRunning = false;
                    }
                }
            }, 0, 1000);

        }
    }

    public void stop(){
        isRunning = false;
    }

    public String getCdId() {
        return cdId;
    }

    public void setCdId(String cdId) {
        this.cdId = cdId;
    }
}
