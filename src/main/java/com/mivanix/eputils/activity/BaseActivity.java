/*
 * Activity base that paints its own status bar colour. onCreate makes the system bar transparent
 * or translucent, setContentView inserts a coloured strip of status-bar height above the layout,
 * and setStatusBarVisibility shows or hides that strip. These steps run only when
 * customUseSystemBarTint is true on API 19 or higher. It also resumes or stops HttpCache work
 * after a verification result, and it can be closed by a "finish" event.
 */
package com.mivanix.eputils.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.verification.BoxVerificationActivity;

import org.simple.eventbus.Subscriber;

/**
 * The instance colour and tint fields copy the static globals when the object is built, so
 * changing the globals later affects only activities created afterwards.
 */
@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = false)
public class BaseActivity extends IocBaseActivity {

    /**
     * 全局状态颜色
     */
    public static int GlobalStatusBarColor;
    /**
     * 全局状态栏过渡
     */
    public static boolean GlobalUseSystemBarTint = false;

    /**
     * 状态栏颜色
     */
    public int customStatusBarColor = GlobalStatusBarColor;
    /**
     * 状态栏渐变
     */
    public boolean customUseSystemBarTint = GlobalUseSystemBarTint;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 21+ lays content out under a transparent bar; API 19–20 lacks setStatusBarColor, so
        // only the translucent flag is set. In both cases the colour comes from the strip added in
        // setContentView.
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private int childTopMargin;
    private View statusBarView;
    private View child;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            int res_top = 0;
            childTopMargin = 0;
            // If the platform dimen is not found, childTopMargin stays 0, which gives a
            // zero-height strip and no offset.
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                childTopMargin = getResources().getDimensionPixelSize(resourceId);
            }
            statusBarView = new View(this);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), childTopMargin));
            statusBarView.setBackgroundColor(customStatusBarColor);
            FrameLayout group = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            // Post-increment: the strip goes in at index 0 and res_top becomes 1, so getChildAt(1)
            // is the layout inflated by super.setContentView. The content view changes from
            // [layout] to [strip, layout].
            group.addView(statusBarView, res_top++);
            child = group.getChildAt(res_top);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            // The content view is a FrameLayout, which stacks its children at the top, so this
            // margin keeps the layout from sitting under the strip.
            layoutParams.topMargin = childTopMargin;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * statusBarView and child are set only in setContentView, so this must be called after it.
     * Hiding uses GONE and a zero margin so the layout moves up into the freed space.
     */
    protected void setStatusBarVisibility(boolean isVisible) {
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= 19) {
            if (isVisible) {
                statusBarView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
                layoutParams.topMargin = childTopMargin;
                child.setLayoutParams(layoutParams);
            } else {
                statusBarView.setVisibility(View.GONE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
                layoutParams.topMargin = 0;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 9527, a pass result hands the "Res_SCode" extra to
        // HttpCache.runAllByVerifi; any other result code calls HttpCache.stopAllByVerifi.
        if (requestCode == 9527) {
            if (resultCode == BoxVerificationActivity.VERIFICATION_RESULT_PASS) {
                String sCode = data.getStringExtra("Res_SCode");
                HttpCache.runAllByVerifi(this, sCode);
            } else {
                HttpCache.stopAllByVerifi();
            }
        }
    }

    //################事件订阅消息#######################
    @Subscriber(tag = "finish")
    public void finishSelfBySubscribe(String arg) {
        // The String argument is ignored; only activities that implement the marker
        // SubscribeFinishEvent close on the "finish" tag.
        if (this instanceof SubscribeFinishEvent) {
            finish();
        }
    }
}
