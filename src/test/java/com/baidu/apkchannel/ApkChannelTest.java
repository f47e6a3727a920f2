/*
 * Builds throwaway APK-shaped ZIP files in a temporary folder and points the application's
 * sourceDir at each in turn. A fresh ChannelManager then reads the channel from that file. Three
 * files cover a channel in an APK signing block, a channel in the ZIP comment, and neither.
 */
package com.baidu.apkchannel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.platformsdk.config.ChannelManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** getChannel: the channel the APK carries (signing block or ZIP comment), else the default 60000. */
@RunWith(RobolectricTestRunner.class)
public class ApkChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A small APK-shaped ZIP; the channel JSON goes into the ZIP comment and/or a signing block pair. */
    private File apk(String comment, String blockValue) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        byte[] bytes = zip.toByteArray();
        // The splice assumes the end-of-central-directory record is exactly the last 22 bytes.
        // That holds only when no comment was written, so comment must be null whenever blockValue
        // is given.
        if (blockValue != null) {
            ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = bytes.length - 22;
            // Offset 16 of that record holds where the central directory starts, which is also
            // where the signing block is inserted.
            int centralDirectory = in.getInt(eocd + 16);
            byte[] value = blockValue.getBytes(StandardCharsets.UTF_8);
            // size counts everything after the leading size field: the pair length (8), the id
            // (4), the value, the trailing size (8) and the 16-byte magic. For the 36-byte value
            // used below that is 72, so the whole block takes 80 bytes.
            long size = 8 + 4 + value.length + 8 + 16;
            ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(size).putLong(4 + value.length).putInt(ChannelReader.CHANNEL_BLOCK_ID).put(value);
            block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer out = ByteBuffer.allocate(bytes.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            out.put(bytes, 0, centralDirectory).put(block.array()).put(bytes, centralDirectory, bytes.length - centralDirectory);
            // The end record moved by the block's length, so its central-directory offset must
            // grow by the same amount or readers would look in the wrong place.
            out.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
            bytes = out.array();
        }
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String channelOf(File apk) {
        // ChannelManager reads the file at sourceDir. A new manager per call means no channel from
        // an earlier file is reused.
        context.getApplicationInfo().sourceDir = apk.getPath();
        ChannelManager manager = new ChannelManager();
        manager.loadChannel(context);
        return manager.getChannel();
    }

    @Test
    public void channelComesFromTheApkElseDefault() throws Exception {
        File signed = apk(null, "{\"channel\":\"60123\",\"promo\":\"spring\"}");
        assertEquals("60123", channelOf(signed));
        // This is read right after the signed file is loaded, while sourceDir still points at it.
        // It shows that other keys in the block JSON can be read too.
        assertEquals("spring", ChannelManager.getChannelValue(context, "promo"));
        assertEquals("60456", channelOf(apk("{\"channel\":\"60456\"}", null)));
        assertEquals("60000", channelOf(apk(null, null)));
    }
}
