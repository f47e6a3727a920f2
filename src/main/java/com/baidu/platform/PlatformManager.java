/*
 * Process-wide mutable state shared by the platform classes: contexts, the container launcher,
 * configuration, push handler and status. Other classes set the public fields directly, with no
 * synchronization.
 */
package com.baidu.platform;

import android.app.Activity;
import android.content.Context;

import com.baidu.platform.container.ContainerLauncher;

/**
 * 平台（悬浮窗、公告、网页容器）的全局状态
 */
public final class PlatformManager {

	private static final PlatformManager instance = new PlatformManager();

	public Context context;
	/** 游戏的Activity（init时传入） */
	public Activity gameActivity;
	/** 打开BDContainerActivity，container为当前的容器页 */
	public ContainerLauncher containerLauncher = new ContainerLauncher();
	/** init后才有 */
	public Config config;
	public PushHandler pushHandler;
	public PlatformState state = new PlatformState();

	private PlatformManager() {
	}

	public static PlatformManager getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		// Initialization is judged solely by config being non-null.
		return config != null;
	}

	public boolean isLandscape() {
		// Returns false while config is still null, so an uninitialized platform counts as not
		// landscape.
		return config != null && config.screenMode == ScreenMode.LANDSCAPE;
	}

	public static final class Config {
		public ScreenMode screenMode;
	}

	/**
	 * 处理推送消息中的页面地址
	 */
	public interface PushHandler {
		void handlePush(String url);
	}
}
