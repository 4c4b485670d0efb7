/*
 * Base FragmentActivity that runs initViews after each setContentView overload, so wiring happens
 * only once a layout is attached. initViews reads useIoc, useDelayModel, useInitingDialog and
 * delayTime through AnnotationManager. When useIoc is true, it optionally shows an initializing
 * dialog and then calls IocManager.autowireView with this activity in all four roles. setData is
 * then called directly or, in delay mode, posted to _handler after delayTime by a Timer that
 * cancels itself. The default setData closes the dialog, so overriding it without calling super
 * leaves the dialog showing.
 */
package com.mivanix.eputils.ioc;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.ioc.annotation.AnnotationManager;
import com.mivanix.eputils.ioc.annotation.ViewContainer;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ViewContainer(useDelayModel=false,useIoc=true,useInitingDialog=false)
public abstract class IocBaseV4FragmentActivity extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * 设置布局后按注解配置初始化View
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Wiring must follow super.setContentView, or the views it looks up would not exist yet.
		initViews();
	}
	
	/**
	 * 设置布局后按注解配置初始化View
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initViews();
	}
	
	/**
	 * 设置布局后按注解配置初始化View
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initViews();
	}
	
	private Dialog initingDialog;
	
	private void initViews(){
		// A missing key or an exception while loading leaves the defaults, so with useIoc false
		// the method wires nothing and calls no setData.
		boolean useIoc = false;
		boolean useDelayModel = false;
		boolean useInitingDialog = false;
		long delayTime = 0L;
		try {
			Map<String,Object> map = AnnotationManager.loadViewContainerAnnotationValue(this);
			if(map.containsKey("useIoc")){
				useIoc = (Boolean)map.get("useIoc");
			}
			if(map.containsKey("useDelayModel")){
				useDelayModel = (Boolean)map.get("useDelayModel");
			}
			if(map.containsKey("useInitingDialog")){
				useInitingDialog = (Boolean)map.get("useInitingDialog");
			}
			if(map.containsKey("delayTime")){
				delayTime = (Long)map.get("delayTime");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(useIoc){
			// Because every setContentView reruns this, a dialog from an earlier call is dismissed
			// before a new one may be stored.
			if(initingDialog!=null){
				initingDialog.dismiss();
			}
			if(useInitingDialog){
				initingDialog = createInitingDialog();
				if(initingDialog!=null){
					initingDialog.show();
				}
			}
			IocManager.getInstance(this).autowireView(this, this, this, this);
			// Example: with delayTime 200, the Timer thread waits 200 ms, posts
			// MESSAGE_TYPE_SETDATA, and setData then runs on the looper _handler was built on.
			// Otherwise setData runs before setContentView returns.
			if(useDelayModel){
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						_handler.sendEmptyMessage(IocManager.MESSAGE_TYPE_SETDATA);
						// Cancelling inside the task ends the timer thread after its one run.
						timer.cancel();
					}
				}, delayTime);
			}else{
				setData();
			}
			
		}
	}
	
	/**
	 * This Handler was created with no looper argument, so it uses the looper of the thread that
	 * constructed the activity.
	 */
	Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case IocManager.MESSAGE_TYPE_SETDATA:
                    setData();
                    break;
                default:
                    break;
            }
        }
	};
	
	@Override
	public void onClick(View v) {
	}
	
	public void setData(){
		closeInitingDialog();
	}
	
	public void closeInitingDialog(){
		if(initingDialog!=null)
			initingDialog.dismiss();
	}
	
	protected Dialog createInitingDialog(){
		return IocManager.createInitingDialog(this);
	}
	public void showInitingDialog(){
		// Reuses a dialog already created, and shows nothing when createInitingDialog returns
		// null.
		if(initingDialog==null){
			initingDialog = createInitingDialog();
		}
		if(initingDialog!=null){
			initingDialog.show();
		}
	}
	
}
