/*
 * Gives activities automatic view injection and a two-step loading flow. Every setContentView
 * overload calls initViews after the layout is set. initViews reads this class's ViewContainer
 * annotation values, may show a loading dialog, and fills View fields through IocManager. It then
 * calls setData either at once or after a timer delay through _handler. The base setData only
 * closes the loading dialog, so initingDialog is shared state between initViews, setData and
 * showInitingDialog.
 */
package com.mivanix.eputils.ioc;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.mivanix.eputils.ioc.annotation.AnnotationManager;
import com.mivanix.eputils.ioc.annotation.ViewContainer;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@ViewContainer(useDelayModel = false, useInitingDialog = false, useIoc = true)
public abstract class IocBaseV7AppCompatActivity extends AppCompatActivity implements View.OnClickListener {

    private Dialog                 initingDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.initViews();
    }

    /**
     * Each flag falls back to false and delayTime to 0 when the annotation map lacks the key or
     * loading throws, so a failed lookup disables injection entirely.
     */
    private void initViews() {
        boolean useIoc = false;
        boolean useDelayModel = false;
        boolean useInitingDialog = false;
        long delayTime = 0l;// 延时时间(deley model:true下有效)
        // 获得框架注解，当前Activity所使用功能信息
        try {
            Map<String, Object> map = AnnotationManager.loadViewContainerAnnotationValue(this);
            if (map.containsKey("useIoc")) {
                useIoc = (Boolean) map.get("useIoc");
            }
            if (map.containsKey("useDelayModel")) {
                useDelayModel = (Boolean) map.get("useDelayModel");
            }
            if (map.containsKey("useInitingDialog")) {
                useInitingDialog = (Boolean) map.get("useInitingDialog");
            }
            if (map.containsKey("delayTime")) {
                delayTime = (Long) map.get("delayTime");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (useIoc) {

            // setContentView may run more than once; dismissing first keeps an earlier dialog from
            // staying on screen after its reference is replaced.
            if (initingDialog != null) {
                initingDialog.dismiss();
            }

            // view初始化时弹出加载框
            if (useInitingDialog) {
                this.initingDialog = this.createInitingDialog();
                if (this.initingDialog != null) {
                    this.initingDialog.show();
                }
            }
            // 自动注入View
            IocManager.getInstance(this).autowireView(this, this, this, this);

            if (useDelayModel) {// 延时加载
                // TimerTask runs on the timer's own thread, so it sends a message to _handler
                // instead of calling setData directly; the message is handled on the thread whose
                // looper _handler was created on. cancel ends the timer thread after its single
                // run, e.g. delayTime 500 gives setData about 500 ms after injection.
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        IocBaseV7AppCompatActivity.this._handler.sendEmptyMessage(IocManager.MESSAGE_TYPE_SETDATA);// 发送消息
                        timer.cancel();
                    }
                }, delayTime);
            } else {// 立即加载
                this.setData();
            }
        }

    }

    /**
     * 消息发送方法
     */
    Handler _handler = new Handler() {
        // Only MESSAGE_TYPE_SETDATA is acted on; any other message is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IocManager.MESSAGE_TYPE_SETDATA:
                    IocBaseV7AppCompatActivity.this.setData();
                    break;
            }
        };
    };

    /**
     * 新的配置数据方法，新的加载流程：在控件初始化注入完成后处理
     */
    public void setData() {
        this.closeInitingDialog();
    }

    /**
     * 关闭初始化的加载框
     */
    public void closeInitingDialog() {
        if (this.initingDialog != null) {
            this.initingDialog.dismiss();
        }
    }

    /**
     * Empty by default; it receives clicks from injected views whose annotation sets
     * clickEventSource.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * May return null; both callers check before calling show.
     */
    protected Dialog createInitingDialog() {
        return IocManager.createInitingDialog(this);
    }

    /**
     * 手动显示初始化加载框
     */
    public void showInitingDialog() {
        // Reuses an existing dialog so repeated calls do not create new ones.
        if (this.initingDialog == null) {
            this.initingDialog = this.createInitingDialog();
        }
        if (this.initingDialog != null) {
            this.initingDialog.show();
        }
    }

}
