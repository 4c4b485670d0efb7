package com.mivanix.eputils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 弹出框Tool
 */
public class PopupUtil {
	/**
	 * Stored by initApplication and not read anywhere else in this class.
	 */
	private static Application mApplication;
	
	public static void initApplication(Application app) {
		mApplication = app;
	}
	
	/**
	 * 隐藏dialog
	 * @param dialog
	 */
	public static void dismissDialog(Activity caller, Dialog dialog) {
		// Dismissing on a finishing Activity is skipped so no dismiss reaches a window that is
		// going away.
		if (dialog != null && dialog.isShowing() && caller != null && !caller.isFinishing()) {
			dialog.dismiss();
		}
	}
	
	
	public static void showDialog(Activity caller, Dialog dialog) {
		// Unlike dismissDialog, caller is not null-checked here.
		if (dialog != null && !dialog.isShowing() && !caller.isFinishing()) {
			dialog.show();
		}

	}

	/**
	 * 创建一个以AlertDialog的形式展现的PopupWindow(只具备给用户作提示功能,不返回任何点击结果)
	 * @param caller   父类 Activity
	 * @param title    标题
	 * @param summary  简单描述(置于名称下方)
	 * @param buttonTxt  按钮文本
	 */
	public static void createAlertDialog(Activity caller, String title,
			String summary, final String buttonTxt)
	{
		// Only this overload skips a finishing Activity; the others show regardless.
		if (caller.isFinishing()) {
			return;
		}
		Dialog dialog = new AlertDialog.Builder(caller)
		.setTitle(title)
		.setMessage(summary)
		.setPositiveButton(buttonTxt, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		})
		.create();
        dialog.show();
	}
	/**
	 * 创建一个以AlertDialog的形式展现的PopupWindow(给用户作提示,按钮点击交由listener处理)
	 * @param caller   父类 Activity
	 * @param title    标题
	 * @param summary  简单描述(置于名称下方)
	 * @param buttonTxt  按钮文本
	 * @param listener 点击事件
	 */
	public static void createAlertDialog(Activity caller, String title, String summary, final String buttonTxt,
			OnClickListener listener)
	{
		Dialog dialog = new AlertDialog.Builder(caller)
		.setTitle(title)
		.setMessage(summary)
		.setPositiveButton(buttonTxt, listener)
		.create();
        dialog.show();
	}
	/**
	 * 创建一个以AlertDialog的形式展现的PopupWindow(给用户作提示,按钮点击交由listener处理)
	 * @param caller   父类 Activity
	 * @param title    标题
	 * @param summary  简单描述(置于名称下方)
	 * @param buttonTxt  按钮文本
	 * @param listener 点击事件
	 */
	public static void createAlertDialog(Activity caller, String title, Spanned summary, final String buttonTxt,
			OnClickListener listener)
	{
		Dialog dialog = new AlertDialog.Builder(caller)
		.setTitle(title)
		.setMessage(summary)
		.setPositiveButton(buttonTxt, listener)
		.create();
		dialog.show();
	}
	
	/**
	 * 创建一个以AlertDialog的形式展现的PopupWindow(只具备给用户作提示功能,并返回Dialog对象，以便做隐藏操作)
	 * @param caller   父类 Activity
	 * @param title    标题
	 * @param summary  简单描述(置于名称下方)
	 * @param buttonTxt  按钮文本
	 * @param listener 点击事件
	 * @return 显示中的Dialog
	 */
	public static Dialog createAlertDialogWithResult(Activity caller, String title, Spanned summary, final String buttonTxt,
			OnClickListener listener)
	{
		Dialog Adialog = new AlertDialog.Builder(caller)
				.setTitle(title)
				.setMessage(summary)
				.setPositiveButton(buttonTxt, listener)
				.create();
		Adialog.show();
		return Adialog;
	}

    /**
     * 创建一个以AlertDialog的形式展现的PopupWindow(只具备给用户作提示功能,并返回Dialog对象，以便做隐藏操作)
     * @param caller   父类 Activity
     * @param title    标题
     * @param summary  简单描述(置于名称下方)
     * @param buttonTxt  按钮文本
     * @param listener 点击事件
     * @return 显示中的Dialog
     */
    public static Dialog createAlertDialogResult(Activity caller, String title, String summary, final String buttonTxt,
            OnClickListener listener)
    {
        Dialog Adialog = new AlertDialog.Builder(caller)
                .setTitle(title)
                .setMessage(summary)
                .setPositiveButton(buttonTxt, listener)
                .create();
        Adialog.show();
        return Adialog;
    }

    /**
     * 创建一个以AlertDialog的形式展现的PopupWindow
     * @param activity   父类 Activity
     * @param title    标题
     * @param msg  简单描述(置于名称下方)
     * @param leftBtnTxt  左按钮文本
     * @param leftlistener 左按钮事件
     * @param rightBtnTxt  右按钮文本
     * @param rightlistener 右按钮事件
     */
    public static void createConfirmDialog(Activity activity, String title,
            String msg, String leftBtnTxt, OnClickListener leftlistener, String rightBtnTxt,
            OnClickListener rightlistener, boolean cancelable) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title).setMessage(msg)
                .setNeutralButton(leftBtnTxt, leftlistener).setNegativeButton(rightBtnTxt, rightlistener)
                .create();

        // When false, back and outside taps do not close the dialog, so only the buttons can.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

	/**
	 * 创建一个以AlertDialog的形式展现的PopupWindow
	 * @param activity   父类 Activity
	 * @param title    标题
	 * @param msg  简单描述(置于名称下方)
	 * @param leftBtnTxt  左按钮文本
	 * @param leftlistener 左按钮事件
	 * @param rightBtnTxt  右按钮文本
	 * @param rightlistener 右按钮事件
	 */
	public static void createConfirmDialog(Activity activity, String title,
			String msg, String leftBtnTxt, OnClickListener leftlistener, String rightBtnTxt,
			OnClickListener rightlistener) {
		// Defaults to cancelable.
		createConfirmDialog(activity, title, msg, leftBtnTxt, leftlistener, rightBtnTxt, rightlistener,
				true);
	}

	
	/**
	 * Shows a centered short toast with a custom layout; any failure, such as a missing view, is
	 * swallowed and nothing is shown.
	 */
	public static void showToast(Context context, String message){
		try{			
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.login_toast, null);
			TextView tv = (TextView)layout.findViewById(R.id.txt_msg);
			tv.setText(message);
			
			Toast toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}catch(Exception ex){}
	}
}
