/*
 * Works out the app's distribution channel and keeps it in the private file "bdp_channel".
 * loadChannel first reads the cached file, then the channel embedded in the installed APK via
 * ChannelReader. When the APK value is non-empty and differs from the file, it rewrites the file;
 * when it is empty, it writes the default "60000". getChannel returns the loaded value, or the
 * default when it is empty. getChannelValue reads any other key from the same APK data.
 */
package com.baidu.platformsdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.apkchannel.ChannelData;
import com.baidu.apkchannel.ChannelReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChannelManager {

    private String channel;

    public final void loadChannel(Context context) {
        String channelFile = readChannelFile(context);
        // The file value is kept only as a starting point; both branches below overwrite the
        // field. For example, file "A" and APK "B" rewrite the file to "B" and set the channel to
        // "B".
        this.channel = channelFile;

        String apkChannel = readApkChannel(context);
        if (!TextUtils.isEmpty(apkChannel)) {
            // 有对应渠道信息时，则更新
            if (!apkChannel.equals(channelFile)) {
                channelFile = apkChannel;
                writeChannel(context, channelFile);
            }
            this.channel = apkChannel;
        } else {
            // 无对应渠道信息时，使用默认渠道：60000
            channelFile = "60000";
            writeChannel(context, channelFile);
            this.channel = channelFile;
        }
    }

    public final String getChannel() {
        // This covers callers that never ran loadChannel and a stored empty value.
        return TextUtils.isEmpty(channel) ? "60000" : channel;
    }

    public static String getChannelValue(Context context, String key) {
        String apkPath = findApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }

        ChannelData data = ChannelReader.read(new File(apkPath));
        if (data == null) {
            return null;
        }
        return data.values.get(key);
    }

    private static String readChannelFile(Context context) {
        String channel = "";
        FileInputStream fis;

        try {
            // When the file does not exist yet, openFileInput throws FileNotFoundException, an
            // IOException, so the first run yields "".
            fis = context.openFileInput("bdp_channel");
            channel = readStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            channel = "";
        }

        return channel;
    }

    private static String readStream(InputStream is) {
        String result = "";
        try {
            byte[] buffer = new byte[256];
            int len;
            // This is a single read of at most 256 bytes. On an empty file read returns -1, the
            // String constructor throws, the exception is caught, and the result stays "".
            len = is.read(buffer);
            result = new String(buffer, 0, len, "utf-8");
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Nullable
    private static String findApkPath(@NonNull Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo == null) {
                return null;
            }
            return appInfo.sourceDir;
        } catch (Throwable e) {
        }
        return null;
    }

    private static String readApkChannel(@NonNull Context context) {
        String apkPath = findApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            // A missing path or missing channel data already gives the default here. So
            // loadChannel's else branch is reached only when the APK data carries an empty
            // channel.
            return "60000";
        }

        ChannelData data = ChannelReader.read(new File(apkPath));
        if (data == null) {
            return "60000";
        }

        return data.channel;
    }

    private static boolean writeChannel(Context context, String value) {
        try {
            FileOutputStream fos;
            // MODE_PRIVATE replaces any earlier content of the file.
            fos = context.openFileOutput("bdp_channel", Context.MODE_PRIVATE);
            fos.write(value.getBytes("utf-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
