package com.talnezo.consultant.bean;

import com.mivanix.eputils.views.webview.EPWebView;

/**
 * 控制TitleBar的公用模型
 */
public class TitleBarControlBean {

    /**
     * 标题
     */
    public String title;

    /**
     * 按钮标题，为空是不显示
     */
    public String btnTitle;

    /**
     * 按钮的Url，网页版的控制
     */
    public String btnUrl;

    /**
     * 按钮的类型，客户端显示对应的图标
     */
    public int btnType;

    /**
     * 是否显示分享：0：不显示，1：显示
     */
    public int showShare;

    /**
     * 网页版的WebView
     */
    public EPWebView webView;

}
