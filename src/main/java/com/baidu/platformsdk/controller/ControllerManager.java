/*
 * Keeps a stack of controller entries for one activity and keeps only the top entry's view in the
 * container. replace adds a page while keeping the current entry beneath it; switchTo pops and
 * releases the current entry first. goBack pops the top entry and reattaches the one below. Back
 * presses and activity results go to the stack from the top down. finish disables tracked
 * callbacks, unregisters tracked receivers, releases every controller and finishes the activity.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.platformsdk.SafeCallback;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/** 页面管理器，用于管理Activity页面栈 **/
public final class ControllerManager {
	/** 页面栈 **/
	private List<ControllerManager.ControllerEntry> controllers;
	/** callback 列表 **/
	public List<SafeCallback<?>> callbacks;
	/**
	 * Receivers registered through this manager, which finish unregisters.
	 */
	private List<BroadcastReceiver> receivers;
	public Activity activity;
	private ViewGroup container;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param container
	 */
	public static ControllerManager create(Activity activity,
			ViewGroup container) {
		return new ControllerManager(activity, container);
	}

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param container
	 */
	private ControllerManager(Activity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
		this.controllers = new ArrayList<ControllerManager.ControllerEntry>();
		this.callbacks = new ArrayList<SafeCallback<?>>();
		this.receivers = new ArrayList<BroadcastReceiver>();
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param target 跳转页面controller
	 */
	public final void replace(BaseController target, Bundle args) {
		// The top view is detached, but its entry is neither released nor removed. The new page
		// therefore sits above it with backEnabled true, and goBack later reattaches it. Example:
		// [A], then replace(B), gives [A, B].
		hideKeyboard();
		removeTop();
		pushController(target, args);
	}

	/**
	 * 跳转到指定页面
	 * 
	 * @param target 跳转页面controller
	 */
	public final void switchTo(BaseController target, Bundle args) {
		hideKeyboard();
		// Example: [A, B], then switchTo(C), releases B and gives [A, C]. On an empty stack the
		// pop does nothing and the result is [C].
		popControllers(1);
		pushController(target, args);
	}

	/**
	 * 隐藏软键盘
	 */
	public final void hideKeyboard() {
		if (activity == null)
			return;
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = this.activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left alone.
		if (focusView != null)
			inputMethodManager.hideSoftInputFromWindow(
					focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 注册广播接收器
	 * 
	 * @param receiver
	 * @param filter
	 */
	public final Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// The receiver is tracked before it is registered, so finish can unregister it.
		this.receivers.add(receiver);
		return this.activity.registerReceiver(receiver, filter);
	}

	/**
	 * 反注册广播接收器
	 * 
	 * @param receiver
	 */
	public final void unregisterReceiver(BroadcastReceiver receiver) {
		this.receivers.remove(receiver);
		this.activity.unregisterReceiver(receiver);
	}

	public final boolean goBack() {
		// Example: [A, B] pops B, reattaches A and returns true. [A] empties the stack and returns
		// false, leaving the caller to handle it.
		popControllers(1);
		if (!restoreTop()) {
			return false;
		}
		return true;
	}

	/**
	 * 移除当前页面
	 */
	private void removeTop() {
		int size;
		size = this.controllers.size();
		if (size <= 0)
			return;
		ControllerManager.ControllerEntry entry;
		entry = this.controllers.get(size - 1);
		// Only the view leaves the container; the controller keeps its stack entry and is not
		// released.
		this.container.removeView(entry.view);
	}

	/**
	 * 跳转到指定对应BaseController
	 * 
	 * @param target
	 *            BaseController
	 * @param args
	 *            Bundle
	 */
	private void pushController(BaseController target, Bundle args) {
		ControllerManager.ControllerEntry entry;
		entry = new ControllerManager.ControllerEntry();
		// Arguments are set before createView, so the page can read them while it builds its view.
		target.arguments = args;
		entry.controller = target;
		View contentView = target.createView(activity);
		entry.view = contentView;
		this.controllers.add(entry);
		// The size is counted after the entry is added. The first page on the stack therefore gets
		// backEnabled false, and any later page gets true.
		if (this.controllers.size() >= 2)
			target.backEnabled = true;
		else
			target.backEnabled = false;
		this.container.addView(contentView);
		// onViewCreated runs once the view is attached. The visible dispatch comes last, so the
		// page records its orientation after setup.
		target.onViewCreated(activity, contentView);
		target.dispatchVisibility(true, args);
	}

	/**
	 * 重新加载当前页面
	 * 
	 * @return
	 */
	private boolean restoreTop() {
		int size;
		size = this.controllers.size();
		if (size <= 0)
			return false;
		ControllerManager.ControllerEntry entry;
		entry = this.controllers.get(size - 1);
		this.container.addView(entry.view);
		// This takes the false path of dispatchVisibility. A page that was covered while the
		// screen rotated therefore gets onOrientationChanged here.
		entry.controller.dispatchVisibility(false, null);
		return true;
	}

	/**
	 * 移除controller
	 * 
	 * @param num
	 * @return
	 */
	private boolean popControllers(int num) {
		int size;
		size = this.controllers.size();
		if (size <= 0)
			return false;
		int i = num;
		// Every caller in this class passes 1. The step detaches the top view, releases its
		// controller and then removes the entry, so release runs while the page is still on the
		// stack.
		while (i > 0) {
			ControllerManager.ControllerEntry entry;
			entry = this.controllers.get(size - 1);
			this.container.removeView(entry.view);
			entry.controller.release();
			this.controllers.remove(size - 1);
			i = i - 1;
		}
		return true;
	}

	/**
	 * 分发返回按键操作
	 * 
	 * @return
	 */
	private boolean dispatchBackPressed() {
		int size;
		size = this.controllers.size();
		if (size <= 0)
			return false;
		ControllerManager.ControllerEntry entry;
		entry = this.controllers.get(size - 1);
		return entry.controller.onBackPressed();
	}

	/**
	 * onActivityResult()
	 * 
	 * @param requestCode
	 *            请求标识
	 * @param resultCode
	 *            结果标识
	 * @param data
	 *            数据
	 */
	public final void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		if (this.controllers != null) {
			// The search runs from the top down. The first controller whose pending request code
			// matches consumes it, and the search stops.
			for (int i = this.controllers.size() - 1; i >= 0; --i) {
				ControllerManager.ControllerEntry entry;
				entry = this.controllers.get(i);
				if (entry.controller.consumeRequest(requestCode))
					return;
			}
		}
		// Reached when no controller on the stack claims the request code.
		Logger.log(ControllerManager.class.getSimpleName(), "Miss Controller onActivityResult, requestCode:" + requestCode
				+ ", resultCode:" + resultCode + ", intent:" + (data != null ? data.toString() : "null"));
	}

	/**
	 * onBackPressed()
	 * 
	 * @return
	 */
	public final boolean onBackPressed() {
		// The top page gets the first chance. If it does not consume the press, the manager pops
		// it. A false result means nothing is left on the stack.
		if (dispatchBackPressed()) {
			return true;
		}
		return goBack();
	}

	/**
	 * 隐藏软键盘并通知最上层Controller重新显示
	 */
	public final void hideTop() {
		int size;
		size = this.controllers.size();
		if (size <= 0)
			return;
		hideKeyboard();
		ControllerManager.ControllerEntry entry;
		entry = this.controllers.get(size - 1);
		// Sends the not-visible event to the top page, which also runs its orientation check.
		entry.controller.dispatchVisibility(false, null);
	}

	/**
	 * finish()
	 */
	public final void finish() {
		for (int i = 0; i < this.callbacks.size(); i++) {
			SafeCallback<?> callback = this.callbacks.get(i);
			if (callback != null) {
				callback.disabled = true;
			}
		}
		callbacks.clear();
		for (int i = 0; i < this.receivers.size(); i++) {
			BroadcastReceiver broadcastReceiver = this.receivers.get(i);
			if (broadcastReceiver != null) {
				this.activity.unregisterReceiver(broadcastReceiver);
			}
		}
		receivers.clear();

		// Only the top view is removed, because replace, switchTo and goBack keep just the top
		// entry's view in the container. Every controller is still released, top first, before the
		// activity finishes.
		for (int i = this.controllers.size() - 1; i >= 0; --i) {
			ControllerManager.ControllerEntry entry;
			entry = this.controllers.get(i);
			if (i == this.controllers.size() - 1) {
				this.container.removeView(entry.view);
			}
			entry.controller.release();
		}
		this.controllers.clear();
		this.activity.finish();
	}

	/**
	 * 设置回调结果， 回调给调用者的onActivityResult()方法,若Activity未通过startActivityForResult打开，则不回调
	 * 
	 * @param retCode
	 *            返回码
	 * @param retMsg
	 *            返回信息
	 * @param extra
	 *            回调数据
	 */
	public final <T extends Parcelable> void setResult(int retCode,
			String retMsg, T extra) {
		// Unlike BaseController.setResult, this version carries extra data. The activity result is
		// still always RESULT_OK.
		android.content.Intent intent = new android.content.Intent();
		intent.putExtra("intent_key_callback_result_code", retCode);
		intent.putExtra("intent_key_callback_result_desc", retMsg);
		intent.putExtra("intent_key_callback_extradata", extra);
		this.activity.setResult(Activity.RESULT_OK, intent);
	}

	/** 页面栈中的一项 **/
	static final class ControllerEntry {
		/**
		 * The controller and the root view its createView returned. The view is kept so it can be
		 * detached and reattached.
		 */
		public BaseController controller;
		public View view;
	}
}
