/*
 * Base for one orientation variant of a PageController page. The parent calls createView and
 * onViewCreated on it, and forwards visibility, back presses, release and result events to it.
 * Back permission comes from the parent, whose backEnabled the manager sets, not from the child's
 * own flag. The dispatch hooks are empty here, for subclasses to fill.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/** 子页面，用于定制竖屏/横屏页面 **/
public class ChildController extends BaseController {
	/** ChildController对应的父页面PageController {@see PageController}**/
	private PageController parent;
	
	/**
	 * 构造方法
	 * @param manager ControllerManager
	 * @param parent PageController
	 */
	public ChildController(ControllerManager manager, PageController parent) {
		super(manager);
		this.parent = parent;
	}

	/**
	 * 创建页面视图，不可独立使用，仅用于父页面PageController
	 */
	@Override
	protected View createView(Activity activity) {
		// Returns null unless overridden. PageController adds the returned view to its container,
		// so a subclass must supply one.
		return super.createView(activity);
	}

	/**
	 * 视图创建完成时调用， 不可独立使用，仅用于父页面PageController
	 */
	@Override
	protected void onViewCreated(Activity activity, View view) {
		// DO NOTHING
	}

	/**
	 * 父页面能否支持back操作，不可独立使用，仅用于父页面PageController
	 */
	@Override
	protected final boolean canGoBack() {
		// This method is final, so every child reports the parent's position on the stack: false
		// when the parent is the only page.
		return parent.canGoBack();
	}

	/**
	 * Activity可视状态发生变更时调用，不可独立使用，仅用于父页面PageController
	 */
	@Override
	protected void onVisibilityChanged(boolean visible, Bundle args) {
		super.onVisibilityChanged(visible, args);
	}

	/**
	 * 从Activity移除时调用， 不可独立使用，仅用于父页面PageController
	 */
	@Override
	protected void release() {
		super.release();
	}

	/**
	 * 拦截Activity的back操作， 不可独立使用，仅用于父页面PageController
	 */
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	/**
	 * 分发Callback成功事件， 不可独立使用，仅用于父页面PageController
	 */
	@SuppressWarnings("unchecked")
	protected <T> void dispatchResult(final T bundle) {
		
	}

	/**
	 * 分发Callback错误事件
	 */
	protected void dispatchCode(final int code) {

	}

	/**
	 * 分发Callback错误事件
	 */
	protected void dispatchError(int errCode) {
	}
}
