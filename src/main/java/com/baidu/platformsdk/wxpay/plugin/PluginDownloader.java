/*
 * Downloads the plugin APK on a background AsyncTask, then reports to a PayCallback and opens the
 * installer. download builds a DownloadTask for the fixed path from getPluginApkPath.
 * doInBackground opens an HTTP connection, through the mobile default proxy if there is one, and
 * writes the body to that file. onPostExecute turns the resulting DownloadResult into code 0 or 1.
 * A proxy found by one task is stored on the enclosing PluginDownloader and reused by later tasks
 * from the same instance.
 */
package com.baidu.platformsdk.wxpay.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.baidu.platformsdk.wxpay.PayCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

@SuppressLint("NewApi")
public final class PluginDownloader {

	/**
	 * Carries the outcome from the background thread to onPostExecute; errorMessage is set only on
	 * IOException.
	 */
	static final class DownloadResult {
		boolean success;
		String errorMessage;
	}

	final class DownloadTask extends AsyncTask<Void, Void, DownloadResult> {

		private Context context;
		private String filePath;
		private PayCallback callback;
		private String url;

		public DownloadTask(Context context, String url, String filePath,
				PayCallback callback) {
			this.context = context;
			this.url = url;
			this.filePath = filePath;
			this.callback = callback;
		}

		@Override
		protected final DownloadResult doInBackground(Void[] params) {
			return downloadPlugin();
		}

		@Override
		protected final void onPostExecute(DownloadResult result) {
			super.onPostExecute(result);
			// A null callback also skips the install, which matches downloadPlugin returning null
			// in that case.
			if (callback != null) {
				callback.onResult(result.success ? 0 : 1, result.errorMessage);
				// The callback fires before the installer opens, so success means the file was
				// downloaded, not installed.
				if (result.success) {
					ApkUtils.installApk(context, filePath);
				}
			}
		}

		private DownloadResult downloadPlugin() {
			// With no callback nothing is downloaded, and onPostExecute never reads the null
			// result because it checks the callback first.
			if (this.callback == null) {
				return null;
			}
			DownloadResult result = new DownloadResult();
			result.success = false;
			ConnectivityManager mConnectivityManager = (ConnectivityManager) PluginDownloader.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// on a mobile connection, use the system's default proxy if one is set
			if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				// The proxy is set only when a default host exists; otherwise any proxy stored
				// earlier stays in use.
				if (proxyHost != null) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
					PluginDownloader.this.proxy = proxy;
				}
			}
			try {
				URL u = new URL(this.url);
				HttpURLConnection conn = null;
				if (proxy != null) {
					conn = (HttpURLConnection) u.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) u.openConnection();
				}
				// Both timeouts are 30 seconds (30 * 1000 ms).
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setInstanceFollowRedirects(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				// A 301 or 302 is handled by opening the Location URL once, without the proxy or
				// the timeouts.
				if ((conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) || (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)) {
					String location = conn.getHeaderField("Location");
					if (location != null) {
						HttpURLConnection _conn = (HttpURLConnection) new URL(location).openConnection();
						_conn.connect();
						is = _conn.getInputStream();
					}
				}
				File pluginFile = new File(this.filePath);
				// Overwrites any earlier download at the same path.
				if (pluginFile.exists()) {
					pluginFile.delete();
				}
				pluginFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(pluginFile);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
				fos.close();
				is.close();
				result.success = true;
			} catch (IOException e) {
				e.printStackTrace();
				result.errorMessage = e.getMessage();
			}
			return result;
		}
	}

	public PluginDownloader(Context context) {
		this.context = context;
	}

	Context context;
	int connectTimeout = 30 * 1000;
	int readTimeout = 30 * 1000;
	Proxy proxy = null;

	public void download(String url, PayCallback callback) {
		String filePath = getPluginApkPath();
		DownloadTask downloadTask = new DownloadTask(context, url, filePath,
				callback);

		// From Honeycomb on, execute runs tasks one after another, so the thread pool is chosen
		// explicitly to let downloads run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			downloadTask.execute();
		}
	}

	/**
	 * Builds each folder level with mkdir, giving the same file,
	 * storage/com.baidu.gamesdk/wxpay/bdpwxpayplugin.apk, for every download.
	 */
	public static String getPluginApkPath() {
		File d = new File(ApkUtils.getStorageDir() + File.separator
				+ "com.baidu.gamesdk");
		if (!d.exists()) {
			d.mkdir();
		}
		File pluginDir = new File(d.getAbsolutePath() + File.separator + "wxpay");
		if (!pluginDir.exists()) {
			pluginDir.mkdir();
		}
		return pluginDir.getAbsolutePath() + File.separator + "bdpwxpayplugin.apk";
	}
}
