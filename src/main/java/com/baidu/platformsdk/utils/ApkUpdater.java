/*
 * Shows an update prompt when an update check reports a new version, then downloads and installs
 * the package. UpdateCallback receives the check result and opens the prompt. Its confirm button
 * checks permissions and shows a progress dialog. It then starts an ApkDownloadTask that writes to
 * a new file in the download directory. The task runs the HTTP transfer on a background thread,
 * using the system default proxy on mobile networks. It passes percent progress and a final 1/0
 * result to a DownloadListener2 on the UI thread; a result of 1 triggers installation of the
 * written file.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.widget.AppUpdateDialog;
import com.baidu.platformsdk.widget.DownloadApkDialog;
import com.baidu.platformsdk.wxpay.plugin.ApkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * apk 普通下载
 */
public class ApkUpdater {

    public interface DownloadListener2 {
        /**
         * @param downloadResult apk下载是否成功。 1成功，0失败。
         */
        void onResult(int downloadResult);

        /**
         * 当前下载进度
         *
         * @param process 下载进度
         */
        void onProgress(int process);
    }

    /**
     * Update-check callback; data is cast straight to GameUpdateModel, so any other non-null type
     * throws ClassCastException before anything is shown.
     */
    public static final class UpdateCallback implements ICallback {

        Activity activity;

        public UpdateCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onCallback(int code, String msg, Object data) {
            final GameUpdateModel model = (GameUpdateModel) data;
            Logger.log();

            // The prompt appears only for code 0, a non-null model and update flag "1"; every
            // other result is ignored silently.
            if (code == 0 && model != null && "1".equals(model.getUpdate())) {
                final AppUpdateDialog dialog = new AppUpdateDialog(activity);
                dialog.setButtonA(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failed permission check returns before dismiss, so the prompt stays
                        // open and the user can press the button again.
                        if (!PermissionUtils.checkApkInstallPermission(activity)) {
                            return;
                        }

                        if (!PermissionUtils.checkWritePermission(activity)) {
                            return;
                        }

                        dialog.dismiss();
                        Context context = activity;
                        String url = model.getDownloadUrl();
                        Logger.log();

                        final DownloadApkDialog downloadDialog = new DownloadApkDialog(context);
                        downloadDialog.show();
                        // The name is the current epoch millis plus ".apk", so every download gets
                        // a new file and earlier downloads are not overwritten.
                        final String apkPath = ApkUtils.getDownloadDir() + "/" + System.currentTimeMillis() + ".apk";
                        ApkDownloadTask task =
                            new ApkDownloadTask(context, url, apkPath, new DownloadListener2() {
                                @Override
                                public void onResult(int result) {
                                    // The progress dialog closes on both outcomes; installation
                                    // runs only when the task reports 1.
                                    downloadDialog.dismiss();
                                    // 下载完成安装
                                    if (result == 1) {
                                        ApkUtils.installApk(context, apkPath);
                                    }
                                }

                                @Override
                                public void onProgress(int process) {
                                    downloadDialog.updateProcess(process);
                                }
                            });
                        // From API 11 on, execute() queues on a serial executor shared by all
                        // AsyncTasks, so the thread pool is used to keep a long download from
                        // blocking other tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    }
                });
                // The file size must be a decimal integer string; anything else throws
                // NumberFormatException and the prompt is never shown.
                dialog.setApkSize(Integer.parseInt(model.getFilesize()));
                // A force flag of "1" makes the dialog forced; any other value leaves its default.
                if (model.getForce().equals("1")) {
                    dialog.setForce(true);
                }
                dialog.show();
            }
        }
    }

    /**
     * 异步下载apk。
     */
    static final class ApkDownloadTask extends AsyncTask<Void, Integer, Integer> {

        /** 下载监听 */
        private DownloadListener2 listener;

        /**
         * Used only to reach the connectivity service when choosing a proxy.
         */
        private Context context;

        /** 下载的URL */
        private String url;

        /** http连接的超时时间 */
        private int connectTimeout = 30 * 1000;

        /** 读取的超时时间 */
        private int readTimeout = 30 * 1000;

        /** apk文件存放的位置 */
        private String filePath;

        /**
         * Last percent sent to the listener, so progress is published only when the whole-number
         * percent changes, at most about 101 times.
         */
        private int lastProgress = 0;

        /**
         * Set inside download() only on a mobile network with a system default proxy host;
         * otherwise the connection is direct.
         */
        private java.net.Proxy proxy = null;

        public ApkDownloadTask(Context context, String url, String filePath, DownloadListener2 listener) {
            this.context = context;
            this.url = url;
            this.filePath = filePath;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return download();
        }

        /**
         * Runs on the worker thread and returns null when there is no listener, 1 after the whole
         * body is written, and 0 on any IOException.
         */
        private Integer download() {
            if (listener == null) {
                return null;
            }

            Integer result = 0;
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            // 移动网络下使用系统默认代理
            if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = android.net.Proxy.getDefaultHost();
                int port = android.net.Proxy.getDefaultPort();
                if (proxyHost != null) {
                    java.net.InetSocketAddress sa = new java.net.InetSocketAddress(proxyHost, port);
                    proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
                }
            }

            try {
                URL url = new URL(this.url);

                HttpURLConnection httpConn;
                if (proxy != null) {
                    httpConn = (HttpURLConnection) url.openConnection(proxy);
                } else {
                    httpConn = (HttpURLConnection) url.openConnection();
                }

                httpConn.setConnectTimeout(connectTimeout);
                httpConn.setReadTimeout(readTimeout);
                // 下载相关数据
                httpConn.setInstanceFollowRedirects(true);
                httpConn.connect();
                InputStream in = httpConn.getInputStream();

                // HttpURLConnection does not follow redirects that switch protocol, such as http
                // to https, so a remaining 301/302 is followed once by hand to the Location
                // header, opened without the proxy.
                if ((httpConn.getResponseCode() == 301) || (httpConn.getResponseCode() == 302)) {
                    String redirectUrl = httpConn.getHeaderField("Location");
                    if (redirectUrl != null) {
                        url = new URL(redirectUrl);
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.connect();
                        in = httpConn.getInputStream();
                    }
                }

                // getContentLength returns -1 when the server sends no length; progress then stays
                // at 0 for the whole download.
                long max = httpConn.getContentLength();
                long size = 0;

                File apkFile = new File(filePath);
                // Any existing file at the path is deleted first, so the output always starts
                // empty.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                apkFile.createNewFile();
                FileOutputStream fileOuputStream = new FileOutputStream(apkFile);

                int count;
                byte[] buf = new byte[1024];
                while ((count = in.read(buf)) > 0) {
                    fileOuputStream.write(buf, 0, count);
                    size += count;
                    // Example: max 2,000,000 and size 1,000,000 give 1,000,000*100/2,000,000 = 50;
                    // the min caps the value at 100 if the body is longer than the declared
                    // length.
                    int progress = max > 0 ? (int) Math.min(size * 100 / max, 100) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        // 更新传输进度
                        publishProgress(lastProgress);
                    }
                }

                // 下载完成
                fileOuputStream.close();
                in.close();
                // Success is recorded only after both streams close; an IOException anywhere
                // earlier leaves the result at 0.
                result = 1;
            } catch (IOException e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }

        /** 实时更新下载的进度 */
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Called on the UI thread for each publishProgress; values[0] is the percent from 0 to
            // 100.
            if (listener != null && values != null) {
                listener.onProgress(values[0]);
            }
        }

        /** 下载完成 */
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; when a listener exists, download() never returned null, so
            // unboxing result is safe from null.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
