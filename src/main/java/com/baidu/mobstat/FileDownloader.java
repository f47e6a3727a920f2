/*
 * Downloads the tracking script over HTTP into the files directory, where AssetReader picks it up
 * before the bundled asset. The URL comes from the manifest meta-data, with appkey and type query
 * parameters added. The body is written to a temporary file and renamed into place, so a failed
 * download never replaces the existing copy. A success stores the fetch time through
 * BasicStoreTools.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载跟踪脚本到 files 目录（AssetReader 优先读取该副本）。
 * 下载地址取自 manifest meta-data mtj_auto_trace_url，未配置时不下载。
 */
public final class FileDownloader {

    /** type 1：跟踪脚本 */
    public static final int TYPE_AUTO_TRACE_JS = 1;

    private static final String AUTO_TRACE_JS = "mtj_autoTracker.js";

    private FileDownloader() {
    }

    /**
     * @param wifiOnly 为 true 时只在 WLAN 下下载
     * @return 下载并保存成功
     */
    public static boolean download(Context context, String appKey, int type, boolean wifiOnly) {
        String base = ConfigChecker.getAutoTraceUrl(context);
        // Only type 1 is supported; any other type, or no configured URL, returns false without
        // touching the network.
        if (type != TYPE_AUTO_TRACE_JS || TextUtils.isEmpty(base)) {
            return false;
        }
        if (wifiOnly && !isWifi(context)) {
            return false;
        }
        // For example, appKey abc appends appkey=abc&type=1 to the base, after any query the base
        // already has.
        String url = Uri.parse(base).buildUpon().appendQueryParameter("appkey", appKey)
                .appendQueryParameter("type", String.valueOf(type)).build().toString();
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File target = new File(context.getFilesDir(), AUTO_TRACE_JS);
        File temp = new File(context.getFilesDir(), AUTO_TRACE_JS + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds; a timeout lands in the catch and
            // returns false.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            if (!StreamUtils.copy(in, out)) {
                return false;
            }
            // The stream is closed and nulled before the rename, so the file is complete and the
            // finally block does not close it a second time.
            out.close();
            out = null;
            // The previous script is replaced only once the new one has been fully written.
            if (!temp.renameTo(target)) {
                return false;
            }
            // The fetch time is recorded only after the rename succeeds.
            BasicStoreTools.getInstance().setAutoTraceTrackJsFetchTime(context, System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            BaiduMobStatLogger.getInstance().logWarn(e);
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a connected WLAN network counts; no connectivity service or no active network means
        // not WLAN.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
