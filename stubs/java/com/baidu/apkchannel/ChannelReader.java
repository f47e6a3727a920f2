package com.baidu.apkchannel;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stands in for the vendor's APK channel library (no registry serves one). It reads the channel
 * a packaging tool wrote into the APK, without touching the signed contents: a JSON object such
 * as {"channel":"60001","key":"value"} stored either as the pair {@link #CHANNEL_BLOCK_ID} of the
 * APK Signing Block (v2+ signed APKs) or, for an APK without that pair, as the ZIP archive comment.
 */
public final class ChannelReader {
    /** Id of the APK Signing Block pair that holds the channel JSON. */
    public static final int CHANNEL_BLOCK_ID = 0x62647063;

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private ChannelReader() {
    }

    /** The APK's channel data, or null when the file can't be read or carries none. */
    public static ChannelData read(File apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEndOfCentralDirectory(file);
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDirectory = readInt(file) & 0xffffffffL;
            int commentLength = readShort(file);
            String json = readSigningBlockPair(file, centralDirectory);
            if (json == null && commentLength > 0) {
                byte[] comment = new byte[commentLength];
                file.seek(eocd + 22);
                file.readFully(comment);
                json = new String(comment, StandardCharsets.UTF_8);
            }
            return json == null ? null : parse(json);
        } catch (IOException e) {
            return null;
        }
    }

    private static ChannelData parse(String json) {
        try {
            JSONObject object = new JSONObject(json.trim());
            ChannelData data = new ChannelData();
            data.values = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.values.put(key, object.optString(key));
            }
            data.channel = data.values.get("channel");
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** The end-of-central-directory record, searched back from the end past a comment of up to 65535 bytes. */
    private static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long pos = length - 22; pos >= 0 && pos >= length - 22 - 65535; pos--) {
            file.seek(pos);
            if (readInt(file) == EOCD_SIGNATURE) {
                file.seek(pos + 20);
                if (pos + 22 + readShort(file) == length) {
                    return pos;
                }
            }
        }
        return -1;
    }

    /** The channel pair's value from the signing block just before the central directory, or null. */
    private static String readSigningBlockPair(RandomAccessFile file, long centralDirectory) throws IOException {
        if (centralDirectory < 32) {
            return null;
        }
        file.seek(centralDirectory - 24);
        long size = readLong(file);
        byte[] magic = new byte[16];
        file.readFully(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                || size < 24 || size > centralDirectory - 8) {
            return null;
        }
        long pos = centralDirectory - size;
        long end = centralDirectory - 24;
        while (pos + 12 <= end) {
            file.seek(pos);
            long pairLength = readLong(file);
            if (pairLength < 4 || pos + 8 + pairLength > end) {
                return null;
            }
            if (readInt(file) == CHANNEL_BLOCK_ID) {
                byte[] value = new byte[(int) pairLength - 4];
                file.readFully(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pos += 8 + pairLength;
        }
        return null;
    }

    private static int readShort(RandomAccessFile file) throws IOException {
        return file.read() | (file.read() << 8);
    }

    private static int readInt(RandomAccessFile file) throws IOException {
        return readShort(file) | (readShort(file) << 16);
    }

    private static long readLong(RandomAccessFile file) throws IOException {
        return (readInt(file) & 0xffffffffL) | ((long) readInt(file) << 32);
    }
}
