/*
 * Shows a web page in an EPWebView under a native title bar and turns the page's bridge callbacks
 * into native actions. onCreate reads the title, URL and flags from the launching intent, binds
 * the views, wires the back and close buttons, then loads the URL. The page drives the bar through
 * onTitleBarControl, which passes a TitleBarControlBean to the handler; changeTitleBar then
 * updates the buttons and the canGoBack state that the back button reads. Login, file picking and
 * image upload come back through onActivityResult, and upload progress is reported into the page
 * by running JavaScript functions.
 */
package com.talnezo.consultant.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.PreferenceTool;
import com.mivanix.eputils.http.RESTCallBack;
import com.mivanix.eputils.http.RESTHttp;
import com.mivanix.eputils.views.webview.EPWebView;
import com.mivanix.eputils.views.webview.OnWebViewListener;
import com.talnezo.consultant.R;
import com.talnezo.consultant.bean.TitleBarControlBean;
import com.talnezo.consultant.utils.PayUtils;
import com.talnezo.consultant.utils.StatisticalCollection;
import com.talnezo.consultant.utils.Tool;
import com.calnenix.mobile.analytics.CalnenixDC;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * Description:(内置网页浏览器Activity
 * <p/>
 */
@SuppressWarnings("static-access")
public class WebViewActivity extends SystemBarTintMaiCheFragmentActivity {

    private TextView title_textView;
    private EPWebView content_webView;
    private Button coBackBtn;
    private Button right_button;
    private LinearLayout leftBtn_layout, rightBtn_layout;

    private String titleText;
    private String url;
    /**
     * When true, a city choice reported by the page finishes this activity with the city as its
     * result; otherwise such reports are ignored.
     */
    private boolean isSelectCity;
    //webview is can go back
    private boolean canGoBack;
    //使用浏览器查看时有关闭按钮 是否为点击后退按钮（因为刷新后其webview.canGoBack() 也会为true）
    private boolean isClickedBackBtn;
    // 标示是否关闭时退回到调用页面 默认为否
    private boolean closedIsRefParent = false;

    /**
     * Set by onLogin and loaded again in onActivityResult once the login screen (request code 1)
     * returns with the login flag set.
     */
    private String redirectURL;
    private Button close_button;

    /**
     * Built with no looper argument on the thread that constructs the activity, so changeTitleBar
     * runs there whatever thread the page callback arrived on; message 1 is the only kind acted
     * on.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TitleBarControlBean b = (TitleBarControlBean) msg.obj;
                    // A change queued before the page closed finds its WebView gone: it is dropped.
                    if (b.webView.getWebView() != null) {
                        changeTitleBar(b);
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        titleText = getIntent().getStringExtra("titleText");
        url = getIntent().getStringExtra("url");
        isSelectCity = getIntent().getBooleanExtra("isSelectCity", false);

        initViews();

        onTouch();

        initParam();
    }

    private void onTouch() {
        // 标题栏返回按钮
        coBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                // canGoBack reflects the WebView history only as of the last title bar update from
                // the page, so before the first update this button closes the activity instead of
                // navigating.
                if (canGoBack) {
                    isClickedBackBtn = true;
                    content_webView.getWebView().goBack();
                } else {
                    // Without ISREF the result is left at Android's default of canceled.
                    if (closedIsRefParent) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                }
            }
        });
        // 标题栏关闭按钮
        close_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Tool.isFastDoubleClick()) {
                    return;
                }
                if (closedIsRefParent) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * Finishes the screen and returns RESULT_OK only when the caller passes true; unlike the
     * buttons it does not consult closedIsRefParent.
     */
    public void close(boolean sucess) {
        if (sucess) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    private void initParam() {
        // titleText is null when the intent had no title; changeTitleBar then fills the title from
        // the page.
        title_textView.setText(titleText);

        content_webView.setEnableCache(true);
        content_webView.loadUrl(url);
    }

    private void changeTitleBar(TitleBarControlBean bean) {
        EPWebView webView = bean.webView;
        String title = bean.title;

        // History is read from the WebView itself at the moment the update is handled, not from
        // the bean.
        boolean canGoBack = webView.getWebView().canGoBack();
        boolean canGoForward = webView.getWebView().canGoForward();

        String btnTitle = bean.btnTitle;
        final String btnUrl = bean.btnUrl;
        final int btnType = bean.btnType;
        final int showShare = bean.showShare;

        // 点击过后退键且仍可后退时显示关闭按钮
        if (canGoBack && isClickedBackBtn) {
            // isClickedBackBtn is set by the back button and never cleared in this class, so after
            // the first back press the close button appears whenever there is history.
            close_button.setVisibility(View.VISIBLE);
        } else {
            // 否则不显示关闭按钮
            close_button.setVisibility(View.GONE);
        }
        this.canGoBack = canGoBack;

        if (!TextUtils.isEmpty(btnTitle)) {

            right_button.setVisibility(View.VISIBLE);
            right_button.setText(btnTitle);

            // Each update installs a new listener, so the button acts on the latest btnUrl and
            // btnType. Type 1 loads btnUrl in this view; any other type opens a new
            // WebViewActivity with only the URL, which then takes its title from its page.
            right_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 刷新页面
                    if (btnType == 1) {
                        content_webView.loadUrl(btnUrl);
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                        intent.putExtra("url", btnUrl);
                        startActivity(intent);
                    }
                }
            });
        } else {
            right_button.setVisibility(View.GONE);
        }

        int leftWidth = 0;
        int rightWidth = 0;

        // A measure spec of 0 is UNSPECIFIED, so these calls yield the layouts' natural widths.
        leftBtn_layout.measure(0, 0);
        leftWidth = leftBtn_layout.getMeasuredWidth();

        rightBtn_layout.measure(0, 0);
        rightWidth = rightBtn_layout.getMeasuredWidth();

        // A page title is used only when the intent gave none, so a title set by the caller is
        // never overwritten.
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(titleText)) {
            title_textView.setText(title);
        }

        // 切换可见性以刷新标题栏按钮
        leftBtn_layout.setVisibility(View.GONE);
        rightBtn_layout.setVisibility(View.GONE);
        leftBtn_layout.setVisibility(View.VISIBLE);
        rightBtn_layout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        // ISREF decides whether closing through the back button, the close button or the page
        // returns RESULT_OK to the caller.
        closedIsRefParent = getIntent().getBooleanExtra("ISREF", false);
        title_textView = (TextView) findViewById(R.id.title_textView);
        coBackBtn = (Button) findViewById(R.id.btn_cancel);
        close_button = (Button) findViewById(R.id.close_button);
        right_button = (Button) findViewById(R.id.right_button);
        leftBtn_layout = (LinearLayout) findViewById(R.id.leftBtn_layout);
        rightBtn_layout = (LinearLayout) findViewById(R.id.rightBtn_layout);
        content_webView = (EPWebView) findViewById(R.id.content_webView);

        // The listener is attached before initParam loads the URL, so callbacks from the first
        // page are caught.
        content_webView.setOnWebViewListener(new OnWebViewListenerImpl(), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EPWebView.RequestCode_UploadFile) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (content_webView != null) {
                    Uri selectedImage = data.getData();
                    int type = data.getIntExtra("type", 0);
                    String picturePath = "";

                    // Type 0, which is also the default when the extra is missing, takes the path
                    // straight from the URI. Any other type looks the path up in the MediaStore
                    // DATA column of the content URI.
                    if (type == 0) {
                        picturePath = selectedImage.getPath();
                    } else {
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        // With no row or no path column the path stays empty, and the upload of
                        // the missing file tells the page it failed.
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            if (c.moveToFirst() && columnIndex != -1) {
                                picturePath = c.getString(columnIndex);
                            }
                            c.close();
                        }
                    }

                    // A pending file-chooser callback from the page receives the URI first and is
                    // cleared, so it fires once; the separate upload below still runs for the same
                    // file.
                    if (content_webView.getUploadMessage() != null) {
                        content_webView.getUploadMessage().onReceiveValue(selectedImage);
                        content_webView.setUploadMessage(null);
                    }

                    File file = new File(picturePath);
                    uploadFile(file, content_webView.getUploadFileId());

                }
            } else {
                // On cancel or missing data the pending chooser gets null so the page is not left
                // waiting, and no upload starts.
                if (content_webView != null && content_webView.getUploadMessage() != null) {
                    content_webView.getUploadMessage().onReceiveValue(null);
                    content_webView.setUploadMessage(null);
                }
            }
        } else if (requestCode == 1) {
            // 如果用户登录成功
            if (PreferenceTool.get("isLogin", false)) {
                // Request code 1 is the login screen started by onLogin, so the page that asked
                // for login is loaded again only if the stored flag says the user is now logged
                // in.
                content_webView.loadUrl(redirectURL);
            }
        }
    }

    /**
     * Receives the page's bridge calls. Most of them start another activity or finish this one;
     * onTitleBarControl instead defers its view changes to the handler.
     */
    class OnWebViewListenerImpl implements OnWebViewListener {

        @Override
        public void onLogin(EPWebView webView, String redirectUrl) {

            redirectURL = redirectUrl;

            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
            intent.putExtra("onlyLogin", true);
            intent.putExtra("fromPage", 3);
            startActivityForResult(intent, 1);
        }

        @Override
        public boolean onPageStarted(EPWebView webView, String url) {
            return false;
        }

        @Override
        public void onPageFinished(EPWebView webView, String url) {
        }

        @Override
        public void onShare(EPWebView webView, String title, String content, String iconURL, String linkURL) {
            Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
            intent.putExtra("Content", content);
            intent.putExtra("IconURL", iconURL);
            intent.putExtra("LinkURL", linkURL);
            intent.putExtra("Title", title);

            startActivity(intent);
        }

        @Override
        public void onClose(EPWebView webView) {
            if (closedIsRefParent) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }

        @Override
        public void onCityChange(String cityCode, String cityName) {
            // Reports from a screen not opened for city selection are dropped.
            if (isSelectCity) {
                Intent intent = new Intent();

                intent.putExtra("cityCode", cityCode);

                String rCityName = cityName;
                // The name arrives URL-encoded, for example "San+Jose" decodes to "San Jose"; if
                // decoding throws, the raw text is returned.
                try {
                    rCityName = URLDecoder.decode(cityName, "utf-8");
                } catch (Exception e) {
                }
                intent.putExtra("cityName", rCityName);

                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onTitleBarControl(EPWebView webView, String title, String btnTitle, String btnUrl, int btnType, int showShare) {
            TitleBarControlBean b = new TitleBarControlBean();
            b.webView = webView;
            b.title = title;
            b.btnTitle = btnTitle;
            b.btnUrl = btnUrl;
            try {
                // A null btnUrl makes decode throw, and the catch keeps null; a malformed escape
                // likewise keeps the encoded text.
                b.btnUrl = URLDecoder.decode(b.btnUrl, "UTF-8");
            } catch (Exception e) {
            }
            b.btnType = btnType;
            b.showShare = showShare;

            // Posting instead of calling changeTitleBar directly keeps the view updates on the
            // handler's thread.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = b;
            handler.sendMessage(msg);
        }

        @Override
        public void onValueResult(String retValue, String tag) {

        }

        @Override
        public void popNewWin(String url, String title, boolean closedIsRef) {
            // The title is read again from this screen's intent, so the new window shows the title
            // this screen was launched with, not one taken from its page.
            titleText = getIntent().getStringExtra("titleText");
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra("titleText", WebViewActivity.this.titleText);
            intent.putExtra("url", url);
            startActivity(intent);
        }

        @Override
        public void onPay(JSONObject payJson, EPWebView webView) {
            // PayUtils gets the calling page's WebView along with the payment JSON.
            new PayUtils(WebViewActivity.this, webView).doPay(payJson);
        }

        @Override
        public void onEvent(EPWebView webView, String eventId) {
            // Page events are recorded as click events tagged with this activity's name.
            StatisticalCollection.onEvent(WebViewActivity.this, eventId, null, CalnenixDC.WTEventType.Click, "WebViewActivity");
        }
    }

    /**
     * Sends the file as the multipart field ImageData with a ClientVer parameter.
     * startUploadFile(id) is run in the page right after the request is handed to RESTHttp.
     * finishUploadFile(response, id) follows from the callback; on failure or a result error the
     * response argument is empty, which is how the page tells failure apart.
     */
    public void uploadFile(File file, final String uploadFileId) {
        RESTHttp<String> restHttp = new RESTHttp<String>(this, new RESTCallBack<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                // A null response on success leaves the page without a finishUploadFile call.
                if (responseInfo != null) {

                    // 调用js接口通知上传完成
                    String setImg = "javascript:finishUploadFile('" + escapeJsString(responseInfo) + "','" + escapeJsString(uploadFileId) + "')";
                    content_webView.loadUrlWithoutCookie(setImg);
                }
            }

            @Override
            public void onFailure(Exception error, String msg) {
                Logger.v("WebViewActivity.uploadFile", "@@ onfailure msg=" + msg);

                String setImg = "javascript:finishUploadFile('','" + escapeJsString(uploadFileId) + "')";
                content_webView.loadUrlWithoutCookie(setImg);
            }

            @Override
            public void onResultError(int errorCode, String errorMsg) {
                Logger.v("WebViewActivity.setListener", "@@ onResultError errorMsg=" + errorMsg + ",errorCode=" + errorCode);

                String setImg = "javascript:finishUploadFile('','" + escapeJsString(uploadFileId) + "')";
                content_webView.loadUrlWithoutCookie(setImg);
            }
        }, String.class);

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        String clentVer = Tool.getVersionCode();
        map.put("ClientVer", clentVer);

        Map<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("ImageData", file);

        restHttp.doSendByUploadFile("https://h5.consultant.example/gift/UploadPicService.ashx", map, fileMap, true, true);

        String setImg = "javascript:startUploadFile('" + escapeJsString(uploadFileId) + "')";
        content_webView.loadUrlWithoutCookie(setImg);

    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else {
                // Each UTF-16 char is escaped on its own, so a surrogate pair becomes two escapes
                // that JavaScript joins again; %04x always gives four hex digits for a char.
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics start and end are paired with resume and pause, while super still keeps the
        // isTop flag.
        StatisticalCollection.onActivityStart(this, this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalCollection.onActivityEnd(this, this.getClass().getName());
    }
}
