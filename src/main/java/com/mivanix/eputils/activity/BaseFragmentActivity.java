/*
 * FragmentActivity base with the same fragment stack, back handling and resetFragment logic as
 * BaseAppCompatActivity, but with no status bar handling: onCreate only calls super. clearFragment
 * dismisses the whole stack. onDestroy empties the list and then clears InputMethodManager fields
 * that still point at this activity's views, so the destroyed activity can be collected.
 */
package com.mivanix.eputils.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.fragment.BaseFragment;
import com.mivanix.eputils.http.HttpCache;
import com.mivanix.eputils.ioc.IocBaseV4FragmentActivity;
import com.mivanix.eputils.ioc.annotation.ViewContainer;
import com.mivanix.eputils.verification.BoxVerificationActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = false)
public class BaseFragmentActivity extends IocBaseV4FragmentActivity {

	/** 窗体Fragment */
	protected List<BaseFragment> fragments = new ArrayList<>();
	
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

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Does nothing here; this class never creates a status bar strip.
     */
    protected void setStatusBarVisibility(boolean isVisible) {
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
		// Example with defaultChildViewCount 1: two fragments means the one at index 1 is
		// dismissed and true is returned; one fragment returns false.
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
			// The same class name keeps the top instance, gives it the new orderId and returns it
			// in place of the argument. A different class shows the argument as new and dismisses
			// every listed fragment.
			if(topFragment.getClass().getName().equals(fragment.getClass().getName())){
				topFragment.setOrder(orderId);
				clearFragmentIfNotThis(topFragment, false, containerViewId);
				fragment = topFragment;
			}else{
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
		// The loop walks top to bottom comparing references, so the dismiss list is top-first and
		// leaves out only the kept instance.
		for (int i = fragments.size() - 1; i >= 0; i--) {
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
	public void onBackPressed() {
		if (removeTopFragment()) {
			Logger.d("BaseFragmentActivity", "@@ 退出了一个fragm，所以现在return");
		} else {
			Logger.d("BaseFragmentActivity", "@@ 没有可退出的了，所以onBack");
			try {
				super.onBackPressed();
			} catch (Exception e) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void clearFragment() {
		// Only the top fragment, at the last index, is dismissed with its animation; all fragments
		// below it are dismissed without animations.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			if (i == fragments.size() - 1) {
				fragments.get(i).dimiss();
			} else {
				fragments.get(i).dimissWithoutAnimations();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This drops the list's fragment references; the input-method cleanup then runs after
		// super.onDestroy.
		fragments.clear();
		super.onDestroy();
		fixInputMethodManagerLeak(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 9527, a pass result passes "Res_SCode" to HttpCache.runAllByVerifi, and
		// anything else calls stopAllByVerifi.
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
	
	/** 解决InputMethodManager持有已销毁Activity引用导致的内存泄漏 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		// A null context or a missing input method service returns without any change.
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// These field names are read by reflection. getDeclaredField looks only at the runtime
		// class of imm, and a missing field throws, which the catch prints before the loop moves
		// on to the next name.
		String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				f = imm.getClass().getDeclaredField(param);
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				// A null or non-View value is skipped, and the next name is tried.
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					// Only a view whose context is exactly destContext is cleared. A view from
					// another context means a different screen now holds the input method, so the
					// loop stops and later fields are left as they are.
					if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
						f.set(imm, null); // 置空，破坏掉path to gc节点
					} else {
						// 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
						break;
					}
				}
			} catch (Throwable t) {
				// Any reflection failure, including refused access, is only printed, and the
				// remaining names are still tried.
				t.printStackTrace();
			}
		}
	}



}
