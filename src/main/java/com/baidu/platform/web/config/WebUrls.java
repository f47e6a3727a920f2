/*
 * Holds the platform home page address, resolved once through AppConfig.resolveUrl when the class
 * loads.
 */
package com.baidu.platform.web.config;

import com.baidu.platformsdk.config.AppConfig;

/**
 * 平台网页地址（随AppConfig.serverUrl指向的服务器）
 */
public final class WebUrls {

	/** 平台网页首页，网页容器先加载它 */
	public static String HOME_URL = AppConfig.resolveUrl("https://mg.baidu.com/");

	private WebUrls() {
	}
}
