/*
 * Stream helper that reads into a buffer until end of stream, writing each chunk, then flushes. It
 * closes neither stream.
 */
package com.baidu.platformsdk.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流操作
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** 把输入流全部复制到输出流 */
    public static void copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
        // bufferSize must be at least 1.
        byte[] buf = new byte[bufferSize];
        int count;
        while ((count = is.read(buf, 0, bufferSize)) != -1) {
            os.write(buf, 0, count);
        }
        os.flush();
    }
}
