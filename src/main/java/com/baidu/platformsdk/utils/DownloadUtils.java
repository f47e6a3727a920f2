/*
 * Hands a URL to whatever installed app handles a browsable VIEW intent, so a browser or the
 * system downloader does the download instead of the SDK.
 */
package com.baidu.platformsdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 网页中的下载交给系统（浏览器/下载器）处理
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    public static void startDownload(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
