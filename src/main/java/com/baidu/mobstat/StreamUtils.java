/*
 * Copies one stream into another in 4048-byte chunks, and closes a resource while ignoring any
 * error.
 */
package com.baidu.mobstat;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    /**
     * Returns true only after the input reaches end of stream. A null stream or an IOException
     * returns false, possibly after part of the data is written. Neither stream is flushed or
     * closed.
     */
    public static boolean copy(InputStream inputStream, OutputStream outputStream) {
        if (inputStream == null || outputStream == null) {
            return false;
        }
        boolean ret = false;
        byte[] buffer = new byte[4048];
        do {
            try {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    ret = true;
                    return true;
                }
                outputStream.write(buffer, 0, length);
            } catch (IOException e) {
                return ret;
            }
        } while (!ret);
        return true;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Throwable from close is swallowed, so cleanup paths calling this never
                // throw.
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }
}
