/*
 * Callbacks through which an EPWebView passes page lifecycle events and page-requested actions to
 * its host. These actions are title bar setup, login, city change, sharing, payment, value
 * results, closing and opening a new window.
 */
package com.mivanix.eputils.views.webview;

import org.json.JSONObject;

public interface OnWebViewListener {
    void onTitleBarControl(EPWebView webView, String title, String btnTitle, String btnUrl, int btnType, int showShare);

    boolean onPageStarted(EPWebView webView, String url);
    void onPageFinished(EPWebView webView, String url);

    void onLogin(EPWebView webView, String redirectUrl);
    void onCityChange(String cityCode, String cityName);
    void onEvent(EPWebView webView, String eventId);
    void onShare(EPWebView webView, String title, String content, String iconURL, String linkURL);
    void onValueResult(String retValue, String tag);
    void onPay(JSONObject jsonObject, EPWebView webView);
    void onClose(EPWebView webView);

    void popNewWin(String url, String title ,boolean closedIsRef);
}
