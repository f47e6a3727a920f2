/*
 * Hosts one orientation-specific child controller inside its own FrameLayout. When the manager
 * calls onViewCreated, the screen orientation at that moment decides which factory builds the
 * child: createSecondaryPage for landscape, createPrimaryPage otherwise. The child's view then
 * fills the container. Only one holder is built per call, and a later orientation change does not
 * rebuild it. Visibility changes, back presses and release are forwarded to the children, and the
 * dispatch methods send results to whichever children exist.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platformsdk.utils.DeviceUtils;

/**
 * 页面控制器，用于处理可横竖屏切换的页面操作。 一个页面由一个PageController和两个子ChildController组成，ChildController分为横屏和竖屏两个版本；
 * PageController主要处理屏幕翻转相关逻辑和回调，通过createPrimaryPage和createSecondaryPage接口创建两个子ControllerPage；
 */
public class PageController extends BaseController {
	/** 当前页面的容器 **/
	private FrameLayout container;
	/** 竖屏页面对应的子页面 **/
	private PageHolder primaryHolder;
	/** 横屏页面对应的子页面 **/
	private PageHolder secondaryHolder;
	/** 当前活跃的页面 */
	private PageHolder currentHolder;

	/** 子页面对应的ControllerPage */
	static final class PageHolder {
		public ChildController controller;
		public View view;
	}

	/**
	 * 构造方法
	 * @param manager ControllerManager
	 */
	public PageController(ControllerManager manager) {
		super(manager);
	}

	/**
	 * 创建当前页面视图
	 */
	@Override
	protected final View createView(Activity activity) {
		// The container is kept so onViewCreated can fill it with the child's view. The method is
		// final, so subclasses provide content through the child factories.
		container = new FrameLayout(activity);
		return container;
	}

	/**
	 * 创建竖屏页面。
	 * 
	 * @param manager ControllerManager
	 * @return ChildController
	 */
	protected ChildController createPrimaryPage(ControllerManager manager) {
		// Returns null here. A subclass must override whichever factory the current orientation
		// will call, or onViewCreated fails on the null child.
		return null;
	}

	/**
	 * 创建横屏页面。
	 * 
	 * @param manager ControllerManager
	 * @return ChildController
	 */
	protected ChildController createSecondaryPage(ControllerManager manager) {
		return null;
	}

	/**
	 * 视图创建完成时调用
	 */
	@Override
	protected final void onViewCreated(Activity activity, View view) {
		int orientation;
		orientation = DeviceUtils.getScreenOrientation(activity);
		// Only an exact SCREEN_ORIENTATION_LANDSCAPE value picks the secondary page; every other
		// value falls through to the primary page.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			ChildController secondaryController;
			View secondaryView;
			secondaryController = createSecondaryPage(manager);
			secondaryView = secondaryController.createView(manager.activity);
			secondaryHolder = new PageHolder();
			secondaryHolder.controller = secondaryController;
			secondaryHolder.view = secondaryView;
			// The container is cleared before the view is added. currentHolder is set before the
			// child's onViewCreated, so the child is already current while its setup runs.
			container.removeAllViews();
			container.addView(secondaryView);
			currentHolder = secondaryHolder;
			secondaryController.onViewCreated(manager.activity, secondaryView);
		} else {
			ChildController primaryController;
			View primaryView;
	        primaryController = createPrimaryPage(manager);
	        primaryView = primaryController.createView(manager.activity);
	        primaryHolder = new PageHolder();
	        primaryHolder.controller = primaryController;
	        primaryHolder.view = primaryView;
	        container.removeAllViews();
	        container.addView(primaryView);
	        currentHolder = primaryHolder;
	        primaryController.onViewCreated(manager.activity, primaryView);
		}
	}

	/**
	 * Activity可视状态发生变更时调用
	 * @param visible Activity是否可视
	 * @param args 其他参数
	 */
	@Override
	protected void onVisibilityChanged(boolean visible, Bundle args) {
		// currentHolder is set by onViewCreated, which the manager calls before the first
		// visibility dispatch. The args bundle is not passed on; the child always receives null.
		if (visible) {
			currentHolder.controller.onVisibilityChanged(true, null);
		} else {
			currentHolder.controller.onVisibilityChanged(false, null);
		}
	}

	/**
	 * 横竖屏变更时调用
	 */
	@Override
	protected void onOrientationChanged() {
		// DO NOTHING
	}

	/**
	 * 发送空回调结果
	 */
	@SuppressWarnings("unchecked")
	protected final <T> void dispatchEmptyResult() {
		// The other child is notified first if it exists, and the current child always last.
		// Example: the current child is primary and secondary was never created, so both branches
		// are skipped and only primary gets null.
		if (currentHolder != secondaryHolder && secondaryHolder != null) {
			secondaryHolder.controller.<T>dispatchResult(null);
		} else if (currentHolder != primaryHolder && primaryHolder != null) {
			primaryHolder.controller.<T>dispatchResult(null);
		}
		currentHolder.controller.<T>dispatchResult(null);
	}

	/**
	 * 发送回调错误
	 * 
	 * @param errCode 错误码
	 */
	protected final void dispatchResult(int errCode) {
		// The non-current child, if any, gets dispatchError, while the current one gets
		// dispatchCode with the same value.
		if (currentHolder != secondaryHolder && secondaryHolder != null) {
			secondaryHolder.controller.dispatchError(errCode);
		} else if (currentHolder != primaryHolder && primaryHolder != null) {
			primaryHolder.controller.dispatchError(errCode);
		}
		currentHolder.controller.dispatchCode(errCode);
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void release() {
		// This page's own callbacks and receivers are released first. Then each child that was
		// created is released and its holder set to null.
		super.release();
		if (secondaryHolder != null) {
			secondaryHolder.controller.release();
			secondaryHolder = null;
		}
		if (primaryHolder != null) {
			primaryHolder.controller.release();
			primaryHolder = null;
		}
	}

	/**
	 * root view是否支持back操作
	 */
	@Override
	public final boolean onBackPressed() {
		// Back handling is delegated to the current child. The child's default returns false,
		// which lets the manager pop this page.
		if (currentHolder != null) {
			return currentHolder.controller.onBackPressed();
		} else {
			return super.onBackPressed();
		}
	}
}
