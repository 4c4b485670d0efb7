/*
 * Gives activities an app-colored status bar on KitKat and later. onCreate makes the system status
 * bar translucent or transparent so content draws beneath it. setContentView then inserts a view
 * of status-bar height, tinted with customStatusBarColor, above the inflated layout and pushes
 * that layout down by the same margin. setStatusBarVisibility later collapses or restores the tint
 * view and the margin together, and the activity keeps the application's isTop flag true only
 * between onResume and onPause.
 */
package com.talnezo.consultant.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = true)
public class SystemBarTintMaiCheFragmentActivity extends BaseFragmentActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customUseSystemBarTint) {
            // Below KitKat nothing is changed, and the status bar stays as the theme draws it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From Lollipop the translucent flag is replaced by a fully transparent bar color
                // with layout-fullscreen flags, so the layout extends under the bar with no system
                // shading. KitKat has no status bar color call and gets the translucent flag
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            childTopMargin = 0;
            // The height comes from the platform's own dimen resource; if the lookup returns 0,
            // the tint view and the margin are both 0 pixels high.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                childTopMargin = getResources().getDimensionPixelSize(resourceId);
            }
            statusBarView = new View(this);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(DeviceUtil.getScreenWidth(this), childTopMargin));
            statusBarView.setBackgroundColor(customStatusBarColor);
            View root = getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout frameLayout = (FrameLayout) root;
            // Index 0 puts the tint view first in the content FrameLayout, so the layout just
            // inflated by super becomes child 1, which the next line relies on.
            frameLayout.addView(statusBarView, 0);
            child = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Both children of a FrameLayout start at its top, so without this margin the inflated
            // layout would sit under the tint view.
            lp.topMargin = childTopMargin;
            child.setLayoutParams(lp);
        }
    }

    @Override
    protected void setStatusBarVisibility(boolean isVisible) {
        // statusBarView stays null until the int overload of setContentView has run, so calls made
        // before that have no effect.
        if (customUseSystemBarTint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarView != null) {
            if (isVisible) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = childTopMargin;
                child.setLayoutParams(lp);
                statusBarView.setVisibility(View.VISIBLE);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                lp.topMargin = 0;
                child.setLayoutParams(lp);
                statusBarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android runs the next activity's onResume after this one's onPause, so moving between
        // two such activities leaves the flag true.
        MaiCheApplication.mApp.isTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MaiCheApplication.mApp.isTop = false;
    }
}
