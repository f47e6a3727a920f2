/*
 * Puts the plugin APK on external storage and hands it to the system installer. copyAssetToFile
 * writes a bundled asset to a path, and getStorageDir and getDownloadDir choose the folder.
 * installApk opens the install screen for a file path.
 */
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

	public static void installApk(Context context, String apkPath) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// From Android N on, file URIs cannot be shared with other apps, so the APK is exposed
			// through the app's FileProvider with a read grant.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Uri apkUri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileprovider",
						new File(apkPath));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent
						.setDataAndType(apkUri,
								"application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(new File(apkPath)),
						"application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			PermissionUtils.getApkInstallPermission(context);
		}
	}

	public static boolean copyAssetToFile(Context context,
			String assetName, String targetPath) {
		boolean success = false;

		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(assetName);
			File file = new File(targetPath);

			// An existing file is replaced rather than appended to.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			out = new FileOutputStream(file);

			byte[] buffer = new byte[1024];

			int count = 0;

			// Copies in 1024-byte chunks until read stops returning a positive count.
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);

			// Reached only when the whole asset was written, so any exception leaves false.
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ignore) {}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignore) {}
		}
		return success;
	}

	public static String getStorageDir() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		// Fallback path used when external storage is not mounted.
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
