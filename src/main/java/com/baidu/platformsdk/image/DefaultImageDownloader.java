/*
 * Opens each connection itself and follows 3xx responses by hand, because HttpURLConnection does
 * not follow redirects that switch protocol. Every hop gets a new connection with the same
 * timeouts.
 */
package com.baidu.platformsdk.image;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过 HttpURLConnection 下载图片，跟随重定向（含 http 与 https 之间的跳转，最多 5 次）
 */
public final class DefaultImageDownloader extends ImageDownloader {

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int MAX_REDIRECTS = 5;

    @Override
    protected InputStream getStreamFromNetwork(String uri) throws IOException {
        HttpURLConnection conn = connect(uri);
        int redirects = 0;
        // After MAX_REDIRECTS hops the loop stops even if the reply is still 3xx, and the stream
        // of that last response is returned.
        while (conn.getResponseCode() / 100 == 3 && redirects < MAX_REDIRECTS) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            if (location == null) {
                throw new IOException("重定向缺少 Location: " + uri);
            }
            // Location is resolved against the current URL, so relative targets such as
            // "/img/a.png" also work.
            conn = connect(new URL(conn.getURL(), location).toString());
            redirects++;
        }
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

    private static HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }
}
