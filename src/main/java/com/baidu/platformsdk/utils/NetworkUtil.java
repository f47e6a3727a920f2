/*
 * Checks whether the device has a connected network and opens HTTP connections with fixed
 * timeouts. Both read the active network from ConnectivityManager. openConnection goes through the
 * system's default HTTP proxy only on a mobile network that has one configured; otherwise it
 * connects directly.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 网络状态与连接
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the connectivity service is unavailable or no network is active;
        // callers treat both as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 当前是否有可用的网络连接 */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo ni = getActiveNetwork(context);
        return ni != null && ni.isConnected();
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /** 连接与读取超时（毫秒） */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 打开 HTTP 连接（连接、读取超时各 15 秒）；移动网络下使用系统默认代理（与 ApkUpdater 的下载相同）
     */
    public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
        HttpURLConnection conn = null;
        NetworkInfo ni = getActiveNetwork(context);
        // Wi-Fi and other network types skip the proxy lookup.
        if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            String proxyHost = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            // A null host means no proxy is configured, so conn stays null and the direct path
            // below is used.
            if (proxyHost != null) {
                conn = (HttpURLConnection) url.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port)));
            }
        }
        if (conn == null) {
            conn = (HttpURLConnection) url.openConnection();
        }
        // The timeouts apply on both the proxy and the direct path. openConnection does not
        // connect yet; the caller sets up the request and connects.
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }
}
