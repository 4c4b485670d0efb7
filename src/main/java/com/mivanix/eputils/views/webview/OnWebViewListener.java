package com.mivanix.eputils.views.webview;

import org.json.JSONObject;

/**
 * Events raised from page content or page loading, passed up to the host screen.
 */
public interface OnWebViewListener {
    void onTitleBarControl(EPWebView webView, String leftButtonFeature, String title, String rightButtonFeature2, int ImageLoader, int rightButtonFeature3);

    /**
     * The returned boolean is decided by the implementation.
     */
    boolean onPageStarted(EPWebView webView, String title);
    void onPageFinished(EPWebView webView, String title);

    void onLogin(EPWebView webView, String callback);
    void onCityChange(String cityName, String province);
    void onEvent(EPWebView webView, String eventPacket);
    void onShare(EPWebView webView, String platform, String channel, String title, String url);
    void onValueResult(String param1, String param2);
    void onPay(JSONObject jsonObject, EPWebView webView);
    void onClose(EPWebView webView);

    void popNewWin(String url, String postData ,boolean isAjax);
}
