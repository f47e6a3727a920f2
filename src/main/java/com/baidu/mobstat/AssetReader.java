/*
 * Returns a text file's content decoded as UTF-8, preferring a copy in the app's files directory
 * over the bundled asset. Any failure gives an empty string.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取文本文件：先读下载到 files 目录的副本，没有时读 assets 中的同名文件。
 */
public final class AssetReader {

    private AssetReader() {
    }

    /**
     * 都读不到时返回 ""
     */
    public static String readFile(Context context, String name) {
        if (context == null) {
            return "";
        }
        InputStream in = null;
        try {
            File local = new File(context.getFilesDir(), name);
            in = local.isFile() ? new FileInputStream(local) : context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A failed copy yields an empty string, not partial content.
            if (!StreamUtils.copy(in, out)) {
                return "";
            }
            return out.toString("utf-8");
        } catch (IOException e) {
            return "";
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
