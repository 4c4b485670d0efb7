/*
 * Declares two public string constants that serve as tags for event-bus notifications.
 */
package com.mivanix.eputils;

public class BaseEventBusConfig {
    /**
     * 关闭全部页面事件通知标记
     */
    public static final String FinishAll_EventTag = "finish";
    /***CheckVersion_EventTag=检查更新事件通知标记***/
    public static final String CheckVersion_EventTag = "CheckVersion_EventTag";
}
