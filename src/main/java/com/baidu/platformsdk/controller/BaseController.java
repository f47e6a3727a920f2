/*
 * Base page controller that a ControllerManager keeps on its stack. The manager sets arguments and
 * backEnabled, then calls createView, onViewCreated and dispatchVisibility(true), and calls
 * release when the page is popped or the activity finishes. Subclasses override the protected
 * hooks. dispatchVisibility records the screen orientation, so a later dispatchVisibility(false)
 * call can fire onOrientationChanged if the screen turned in between. Each instance owns a loading
 * dialog bound to the manager's activity, plus lists of callbacks and receivers that release
 * disables and unregisters.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.platformsdk.SafeCallback;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/** 所有页面事件逻辑处理基类 **/
public class BaseController {
	/** 当前页面所属ControllerManager */
	public ControllerManager manager;
	/** 页面参数 */
	public Bundle arguments;
	private static int instanceCounter = 0;
	/** 待处理的请求标识 */
	private int pendingRequestCode = 0;
	/**
	 * Callbacks that release flags as disabled and then drops.
	 */
	private List<SafeCallback<?>> pendingCallbacks;
	/** GlobalReceiver列表 */
	private List<BroadcastReceiver> receivers;
	/** 当前横竖屏状态 */
	private int orientation = -1;
	/** 是否允许back操作 */
	boolean backEnabled = true;
	private LoadingDialog loadingDialog;

	/**
	 * 构造方法
	 * @param manager ControllerManager
	 */
	public BaseController(ControllerManager manager) {
		this.manager = manager;
		// The manager and its activity must already be set, because the dialog is bound to that
		// activity.
		loadingDialog = new LoadingDialog(manager.activity);
		pendingCallbacks = new ArrayList<SafeCallback<?>>();
		receivers = new ArrayList<BroadcastReceiver>();
	}

	/**
	 * 是否允许back操作
	 */
	protected boolean canGoBack() {
		return backEnabled;
	}

	/**
	 * 创建页面视图
	 * @param activity Activity
	 * @return View
	 */
	protected View createView(Activity activity) {
		return null;
	}

	/**
	 * 视图创建完成时调用
	 * 可以在这里做findViewById,setOnClickListener等操作
	 * 
	 * @param activity Activity
	 * @param view View
	 */
	protected void onViewCreated(Activity activity, View view) {

	}

	/**
	 * Activity可视状态发生变更时调用
	 *@param visible Activity是否可视
	 *@param args 其他参数
	 */
	final void dispatchVisibility(boolean visible, Bundle args) {
		// The true path only records the orientation. The false path is used by restoreTop and
		// hideTop, and it compares orientations first.
		if (visible) {
			orientation = DeviceUtils.getScreenOrientation(manager.activity);
			onVisibilityChanged(visible, args);
		} else {
			int currentOrientation = DeviceUtils.getScreenOrientation(manager.activity);
			// Example: portrait was recorded and the screen is now landscape, so
			// onOrientationChanged runs, landscape is stored, and then onVisibilityChanged(false,
			// args) runs.
			if (currentOrientation != orientation) {
				onOrientationChanged();
				orientation = currentOrientation;
			}
			onVisibilityChanged(visible, args);
		}
	}

	protected void onVisibilityChanged(boolean visible, Bundle args) {

	}

	/**
	 * 横竖屏切换时调用
	 */
	protected void onOrientationChanged() {

	}

	/**
	 * 从Activity移除时调用，可以在这里做资源回收操作，例如取消运行中的任务,取消父子页面引用，取消前后台线程或广播等
	 */
	protected void release() {
		// Each tracked callback is flagged disabled before the list is cleared.
		for (int i = 0; i < pendingCallbacks.size(); i++) {
			SafeCallback<?> callback = pendingCallbacks.get(i);
			if (callback != null) {
				callback.disabled = true;
			}
		}
		pendingCallbacks.clear();
		for (int i = 0; i < receivers.size(); i++) {
			BroadcastReceiver broadcastReceiver = receivers.get(i);
			if (broadcastReceiver != null) {
				// Each receiver is unregistered through the activity. The list is then cleared, so
				// a second release finds nothing to unregister.
				manager.activity.unregisterReceiver(broadcastReceiver);
			}
		}
		receivers.clear();
	}

	/**
	 * 检查请求标识是否属于当前页面，匹配时清除该标识
	 * @param requestCode 请求标识
	 */
	final boolean consumeRequest(int requestCode) {
		// Only an exact match is consumed, and the stored code resets to 0 so the same request
		// cannot match twice. Because the initial value is 0, a request code of 0 also matches.
		if (pendingRequestCode != requestCode) {
			return false;
		}
		pendingRequestCode = 0;
		return true;
	}

	/**
	 * 跳转到指定页面
	 * @param target 跳转页面
	 */
	public final void navigateTo(BaseController target, Bundle args) {
		// The manager pops and releases the top entry, then pushes target with args, so the stack
		// size stays the same.
		manager.switchTo(target, args);
	}

	/**
	 * 设置回调结果， 回调给调用者的onActivityResult()方法,若Activity未通过startActivityForResult打开，则不回调
	 * 
	 * @param retCode 返回码
	 * @param retMsg 返回消息内容
	 */
	public final <T extends Parcelable> void setResult(int retCode, String retMsg) {
		// The activity result is always RESULT_OK. The outcome travels in the retCode and retMsg
		// extras, and the extra-data entry is null.
		android.content.Intent intent = new android.content.Intent();
		intent.putExtra("intent_key_callback_result_code", retCode);
		intent.putExtra("intent_key_callback_result_desc", retMsg);
		// Casting null to T makes putExtra resolve to its Parcelable overload. T has no other use
		// here.
		intent.putExtra("intent_key_callback_extradata", (T) null);
		manager.activity.setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * 设置回调结果， 回调给调用者的onActivityResult()方法,若Activity未通过startActivityForResult打开，则不回调
	 * 
	 * @param retCode 返回码
	 * @param retMsg 返回消息内容
	 */
	public final <T extends Parcelable> void finishWithResult(int retCode, String retMsg) {
		// The result is set first, because manager.finish releases every page and then finishes
		// the activity.
		setResult(retCode, retMsg);
		this.manager.finish();
	}

	/**
	 * 获取application context
	 */
	public final Context getAppContext() {
		return manager.activity.getApplicationContext();
	}

	/**
	 * 拦截Activity的back操作
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 显示loading(文字)
	 */
	public final void showLoading(String message) {
		// The dialog is left untouched once the activity is gone or finishing.
		if (manager.activity != null && !manager.activity.isFinishing()) {
			loadingDialog.loadStatusShow(message);
		}
	}

	/**
	 * 显示loading(文字)
	 */
	public final void showLoading(int messageId) {
		if (manager.activity != null && !manager.activity.isFinishing()) {
			loadingDialog.loadStatusShow(messageId);
		}
	}

	/**
	 * 隐藏loading
	 */
	public final void hideLoading() {
		if (manager.activity != null && !manager.activity.isFinishing()) {
			loadingDialog.loadStatusHide();
		}
	}
}
