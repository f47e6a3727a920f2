/*
 * Orientation read through PlatformManager.Config; only LANDSCAPE makes isLandscape return true.
 */
package com.baidu.platform;

/**
 * 游戏的屏幕方向
 */
public enum ScreenMode {
	PORTRAIT,
	LANDSCAPE
}
