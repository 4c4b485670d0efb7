/*
 * Base activity that tints the status bar with customStatusBarColor when customUseSystemBarTint is
 * set. On Lollipop and later it colors the bar directly in onCreate. On KitKat it makes the bar
 * translucent, and setContentView then puts a colored view of bar height above the content. The
 * app's isTop flag is set while the activity is resumed.
 */
package com.talnezo.consultant.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mivanix.eputils.DeviceUtil;
import com.mivanix.eputils.activity.BaseFragmentActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.talnezo.consultant.utils.AndroidBug5497Workaround;

@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = true)
public class BaseMaiCheFragmentActivity extends BaseFragmentActivity {
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lollipop and later can color the status bar directly, so the translucent flag is
            // cleared and the color is set on the window.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                // finally change the color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(customStatusBarColor);
            }else {
                // KitKat cannot color the bar, so the bar is made translucent and the content
                // draws beneath it.
                Window win = getWindow();
                win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (this.customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AndroidBug5497Workaround.assistActivity(this);
            childTopMargin = 0;

            // The height comes from the framework's status_bar_height dimension; if that resource
            // is not found, the margin stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                childTopMargin = getResources().getDimensionPixelSize(resourceId);
            }

            ViewGroup.LayoutParams statusBarVIewParams = new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this) , childTopMargin);
            //添加View,占据系统状态栏的位置
            statusBarView = new View(this);
            statusBarView.setLayoutParams(statusBarVIewParams);
            statusBarView.setBackgroundColor(customStatusBarColor);

            //在根布局中设置状态栏的颜色
            FrameLayout contentView = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            // Index 0 puts the colored view first and moves the inflated layout to index 1, where
            // it is fetched and pushed down by the bar's height.
            contentView.addView(statusBarView, 0);

            //content layout
            child = contentView.getChildAt(1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
            params.topMargin = childTopMargin;
            child.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears this flag, so it is true only while this activity is resumed.
        MaiCheApplication.mApp.isTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MaiCheApplication.mApp.isTop = false;
    }
}
