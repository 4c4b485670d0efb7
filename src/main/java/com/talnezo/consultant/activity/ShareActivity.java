/*
 * Shows share buttons and passes the title, content, icon URL and link from the launching intent
 * to ShareUtil for the chosen platform. Extras are read once in onCreate, and missing ones become
 * "", so later code never handles null. QQ and Weibo are shared straight from the click. The
 * WeChat path first fetches and scales the icon on a worker thread, then returns to the UI thread
 * to share. When a QQ or Weibo post completes, the shared postListener closes the panel.
 */
package com.talnezo.consultant.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.ShareUtil;
import com.talnezo.consultant.R;
import com.talnezo.consultant.utils.Tool;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享面板：extras Title、Content、IconURL、LinkURL，分享到微信好友、朋友圈、QQ、新浪微博
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * 微信缩略图的边长（像素）
     */
    private static final int THUMB_SIZE = 100;

    private String title;
    private String content;
    private String iconURL;
    private String linkURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        title = getExtra("Title");
        content = getExtra("Content");
        iconURL = getExtra("IconURL");
        linkURL = getExtra("LinkURL");

        findViewById(R.id.share_wx_friend_tv).setOnClickListener(this);
        findViewById(R.id.share_wx_moments_tv).setOnClickListener(this);
        findViewById(R.id.share_qq_tv).setOnClickListener(this);
        findViewById(R.id.share_weibo_tv).setOnClickListener(this);
        findViewById(R.id.share_cancel_tv).setOnClickListener(this);
    }

    /**
     * Turning an absent extra into "" keeps every field non-null, so each share call receives ""
     * rather than null for a missing Title or Content.
     */
    private String getExtra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        // When Tool.isFastDoubleClick returns true the click is dropped, so neither a share nor
        // finish runs for it.
        if (Tool.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.share_wx_friend_tv:
                shareToWX(0);
                break;
            case R.id.share_wx_moments_tv:
                shareToWX(1);
                break;
            case R.id.share_qq_tv:
                ShareUtil.share2QQ(this, SHARE_MEDIA.QQ, title, content, linkURL, iconURL, postListener);
                break;
            case R.id.share_weibo_tv:
                // 微博只有一段文字，链接接在内容后面
                String text = TextUtils.isEmpty(linkURL) ? content : content + " " + linkURL;
                ShareUtil.share2WB(this, SHARE_MEDIA.SINA, text, iconURL, postListener);
                break;
            case R.id.share_cancel_tv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the panel on any completion, whatever eCode reports.
     */
    private SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            finish();
        }
    };

    /**
     * 微信要求Bitmap缩略图，先在后台下载图标再分享
     *
     * @param type 0：微信好友 1：朋友圈
     */
    private void shareToWX(final int type) {
        // The fetch runs on its own thread because Android does not allow network access on the UI
        // thread. The result returns to the UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumb = loadThumb(iconURL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fetch can outlast the panel, for example when cancel is pressed
                        // during a slow download, so no share starts once the activity is
                        // finishing. thumb may be null and is passed on as is.
                        if (isFinishing()) {
                            return;
                        }
                        ShareUtil.share2WX(ShareActivity.this, Tool.getWXAppId(ShareActivity.this), type,
                                title, content, thumb, linkURL);
                    }
                });
            }
        }).start();
    }

    /**
     * 下载并缩小图标，失败时返回null（不带缩略图分享）
     */
    private Bitmap loadThumb(String url) {
        // An empty URL skips the network and shares without a thumbnail.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each blocking read give up after 5000 ms; the resulting exception is
            // logged and null is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            // decodeStream returns null rather than throwing when the body is not a decodable
            // image.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            // Always scaled to 100 by 100 whatever the aspect ratio, so a 400 by 200 icon is
            // shrunk four times in width but only twice in height.
            return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        } catch (Exception e) {
            Logger.e("ShareActivity.loadThumb", e.toString());
            return null;
        } finally {
            // conn stays null only when building the URL or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
