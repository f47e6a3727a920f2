package com.baidu.platformsdk.wxpay.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.baidu.platformsdk.utils.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ApkUtils {

	public static void installApk(Context paramContext, String paramString) {
		try {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setFlags(268435456);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = FileProvider.getUriForFile(paramContext,
						paramContext.getPackageName() + ".fileprovider",
						new File(paramString));
				localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				localIntent
						.setDataAndType(apkUri,
								"application/vnd.android.package-archive");
			} else {
				localIntent.setDataAndType(Uri.fromFile(new File(paramString)),
						"application/vnd.android.package-archive");
			}
			paramContext.startActivity(localIntent);
		} catch (Exception e) {
			PermissionUtils.getApkInstallPermission(paramContext);
		}
	}

	public static boolean copyAssetToFile(Context paramContext,
			String paramString1, String paramString2) {
		boolean success = false;

		InputStream localInputStream = null;
		FileOutputStream localFileOutputStream = null;
		try {
			localInputStream = paramContext.getAssets().open(paramString1);
			File localFile = new File(paramString2);

			if (localFile.exists()) {
				localFile.delete();
			}
			localFile.createNewFile();

			localFileOutputStream = new FileOutputStream(localFile);

			byte[] arrayOfByte = new byte[1024];

			int i = 0;

			while ((i = localInputStream.read(arrayOfByte)) > 0)
				localFileOutputStream.write(arrayOfByte, 0, i);

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (localFileOutputStream != null) {
					localFileOutputStream.close();
				}
			} catch (IOException ignore) {}
			try {
				if (localInputStream != null) {
					localInputStream.close();
				}
			} catch (IOException ignore) {}
		}
		return success;
	}

	public static String getStorageDir() {
		if (Environment.getExternalStorageState().equals("mounted")) {
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return "/sdcard";
	}

	/**
	 * 安装包下载目录（不存在时创建）
	 */
	public static String getDownloadDir() {
		File dir = new File(getStorageDir(), "com.baidu.gamesdk");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
