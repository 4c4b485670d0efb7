/*
 * AppCompat activity base that keeps its fragments as a stack in the fragments list, with the last
 * element on top. Back presses dismiss the top fragment while more than defaultChildViewCount
 * remain. resetFragment either reuses a top fragment of the same class or shows a new one,
 * dismissing all the others. On API 19+ the status bar is made translucent and tinted with
 * customStatusBarColor through SystemBarTintManager. Verification results and the "finish" event
 * are handled as in BaseActivity.
 */
package com.mivanix.eputils.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseV7AppCompatActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.verification.BoxVerificationActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = false)
public class BaseAppCompatActivity extends IocBaseV7AppCompatActivity {

	/** 窗体Fragment */
	protected List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    protected int childTopMargin;
    protected View statusBarView;
    protected View child;

    /**
     * 状态栏颜色
     */
    public int customStatusBarColor = BaseActivity.GlobalStatusBarColor;

    /**
     * 是否启用自定义状态栏
     */
    public boolean customUseSystemBarTint = BaseActivity.GlobalUseSystemBarTint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Unlike BaseActivity, the tint here does not check customUseSystemBarTint: every API 19+
        // device gets a translucent bar tinted with customStatusBarColor.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            // 设置一个颜色给系统栏
            tintManager.setStatusBarTintColor(customStatusBarColor);
        }
	}

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

	/**
	 * 新建Fragment
	 * @param fragment
	 */
	public void addNewFragment(BaseFragment fragment){
		fragments.add(fragment);
	}

	/**
	 * 一个Fragment销毁
	 * @param fragment
	 */
	public void removeFragment(BaseFragment fragment){
		// remove(Object) drops only the first equal entry, so a fragment added twice leaves one
		// copy behind.
		if(fragments.contains(fragment)){
			fragments.remove(fragment);
		}
	}
	
	/** 默认有几个Fragment */
	protected int defaultChildViewCount = 1;
	
	/**
	 * 将最上面的Fragment移除
	 * @return 是否移除了Fragment
	 */
	protected boolean removeTopFragment() {
		boolean f = false;
		// With the default count of 1, the bottom fragment is never dismissed here. Size 2
		// dismisses index 1 and returns true; size 1 returns false, so the back press reaches the
		// activity.
		if (fragments.size() > defaultChildViewCount) {
			BaseFragment fm = fragments.get(fragments.size() - 1);
			fm.dimiss();
			f = true;
		}
		return f;
	}
	
	/**
	 * 获取最上一个Fragment
	 * @return
	 */
	protected BaseFragment getTopFragment(){
		return (fragments.size() > 0)?fragments.get(fragments.size() - 1):null;
	}
	
	
	/**
	 * 重置Fragment
	 * 1、如果之前没有Fragment则直接新建
	 * 2、如果之前有Fragment
	 * 	a：之前Fragment为这个且销毁其他并且更新contentCode
	 *  b：之前的不是这个，则销毁其他显示新的
	 * @param fragment 新的Fragment
	 * @param orderId 新的订单号
	 * @param containerViewId 容器Id
	 * @return 最后新的Fragment
	 */
	protected BaseFragment resetFragment(BaseFragment fragment,String orderId,int containerViewId){
		BaseFragment topFragment = getTopFragment();
		if(topFragment == null){
			fragment.showWithoutAnimations(this, containerViewId);
			fragment.setOrder(orderId);
			fragments.add(fragment);
		}else{
			// Classes are compared by name. For the same class, the existing top instance is kept,
			// given the new orderId and returned instead of the argument, so the caller must use
			// the returned fragment.
			if(topFragment.getClass().getName().equals(fragment.getClass().getName())){
				topFragment.setOrder(orderId);
				clearFragmentIfNotThis(topFragment, false, containerViewId);
				fragment = topFragment;
			}else{
				// Here the argument is shown with isNew true, and every fragment in the list is
				// dismissed, since none of them is this new instance.
				fragment.setOrder(orderId);
				clearFragmentIfNotThis(fragment, true, containerViewId);
			}
		}
		return fragment;
	}
	
	/**
	 * 注销除了这个的所有Fragment
	 * @param fragment 正常用的Fragment
	 * @param isNew 是否新Fragment
	 * @param containerViewId 容器Id
	 */
	private void clearFragmentIfNotThis(BaseFragment fragment,boolean isNew,int containerViewId){
		List<BaseFragment> dimissList = new ArrayList<BaseFragment>();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			// The loop compares references while walking from top to bottom, so the dismiss list
			// is ordered top-first and leaves out only this exact instance.
			if (fragments.get(i) != fragment) {
				dimissList.add(fragments.get(i));
			}
		}
		fragment.showThisAndDimissOther(this,dimissList,containerViewId, isNew);
		dimissList.clear();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed by returning true, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A back press first tries to pop a fragment. Only when removeTopFragment declines does
		// the activity handle it, and any exception from the default handling falls back to
		// finish().
		if (removeTopFragment()) {
			Logger.d("BaseAppCompatActivity", "@@ 退出了一个fragm，所以现在return");
		} else {
			Logger.d("BaseAppCompatActivity", "@@ 没有可退出的了，所以onBack");
			try {
				super.onBackPressed();
			} catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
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
		if (this instanceof SubscribeFinishEvent) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
