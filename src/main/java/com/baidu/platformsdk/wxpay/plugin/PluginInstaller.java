/*
 * Reads installed package versions into a VersionInfo and starts plugin installation, either from
 * the bundled asset or by downloading. Each version lookup returns 0 when the package is absent.
 */
package com.baidu.platformsdk.wxpay.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.wxpay.PayCallback;
import com.baidu.platformsdk.wxpay.VersionInfo;

public final class PluginInstaller {
    public static VersionInfo getVersionInfo(Context context) {
		VersionInfo info = new VersionInfo();
		info.pluginVersion = getPluginVersionOrOne(context);
		info.rawPluginVersion = getPluginVersion(context);
		info.wechatVersion = getWechatVersion(context);
		return info;
	}

	private static int getPluginVersion(Context context) {
		int version = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					"com.baidu.gameplugin", 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Maps both a missing package and a versionCode of 0 to 1. For example, an absent package
	 * gives 1, while a versionCode of 5 stays 5.
	 */
	private static int getPluginVersionOrOne(Context context) {
		int version = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					"com.baidu.gameplugin", 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (version == 0) {
			version = 1;
		}
		return version;
	}

	private static int getWechatVersion(Context context) {
		int version = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public static void installAndPay(Context context, int pluginMinVersion, String pluginUrl, PayCallback callback) {
		// A minimum version of 2 or less is met by the bundled asset, and a failed copy falls back
		// to downloading.
		if (pluginMinVersion <= 2) {
			String targetPath = PluginDownloader.getPluginApkPath();
			if (ApkUtils.copyAssetToFile(context, "bdpwxpayplugin.apk", targetPath)) {
				ApkUtils.installApk(context, targetPath);
				// Reports 0 as soon as the installer is launched, before the user finishes
				// installing.
				callback.onResult(0, "installing local apk.");
				return;
			}
		}
		new PluginDownloader(context).download(pluginUrl, callback);
		// Logged right after the download is scheduled, before it completes or fails.
		LogStore.getInstance(context).logEvent("pay_wechat_install_success");
	}
}
