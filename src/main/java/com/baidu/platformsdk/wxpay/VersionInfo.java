/*
 * Holds version codes for the plugin and the com.tencent.mm package.
 */
package com.baidu.platformsdk.wxpay;

public final class VersionInfo {
	/**
	 * 插件版本号，未安装时为 1
	 */
	public int pluginVersion;
	/**
	 * 插件版本原始值，可能会是 0
	 */
	public int rawPluginVersion;
	/**
	 * 微信版本号
	 */
	public int wechatVersion;
}
