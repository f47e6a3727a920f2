/*
 * Stores downloaded streams on disk through a DiskLruCache and finds cached files by URI. The
 * constructor checks the limits, turns zero limits into unlimited ones and opens the cache,
 * falling back once to a backup directory. saveStream copies a stream into an editor and then
 * commits or discards it. getCachedFile returns the first file of an entry's snapshot.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;

import com.baidu.mobstat.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskCache implements CacheStore {

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Buffer size in bytes for both the output stream and copyStream: 32 KiB.
     */
    protected int bufferSize = 32 * 1024;

    protected Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
    protected int quality = 100;

    protected DiskLruCache diskCache;

    protected final FileNameGenerator nameGenerator;
    private File backupDir;

    public DiskCache(File cacheDir, FileNameGenerator nameGenerator) throws IOException {
        // Defaults: a 100 MiB size limit, no backup directory, and a file count of 0, which the
        // next constructor turns into Integer.MAX_VALUE.
        this(cacheDir, null, nameGenerator, 100 * 1024 * 1024, 0);
    }

    public DiskCache(File cacheDir, File backupDir, FileNameGenerator nameGenerator, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir 为空");
        }
        if (cacheMaxSize < 0) {
            throw  new IllegalArgumentException("cacheMaxSize 不能小于0");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount 不能小于0");
        }
        if (nameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator 不能为空");
        }
        // Zero means no limit for either bound; negative values were already rejected above.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }

        this.backupDir = backupDir;
        this.nameGenerator = nameGenerator;

        openCache(cacheDir, backupDir, cacheMaxSize, cacheMaxFileCount);
    }

    /**
     * If opening fails and a backup directory was given, the backup is tried once; the recursive
     * call passes null, so there is no further fallback. If the backup opens, the original
     * exception is only printed. Otherwise the original IOException is rethrown.
     */
    private void openCache(File cacheDir, File backupDir, long cacheMaxSize, int cacheMaxFileCount) {
        try {
            diskCache = DiskLruCache.open(cacheDir, cacheMaxSize, cacheMaxFileCount);
        } catch (IOException e) {
            e.printStackTrace();

            if (backupDir != null) {
                openCache(backupDir, null, cacheMaxSize, cacheMaxFileCount);
            }

            if (diskCache == null) {
                // rethrows the checked exception (the constructors declare it)
                throw DiskCache.<RuntimeException>sneakyThrow(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final File getCachedFile(String url) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = this.diskCache.get(toCacheKey(url));
            return snapshot == null ? null : snapshot.files[0];
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    @Override
    public final boolean saveStream(String imageUri, InputStream is) throws IOException {
        DiskLruCache.Editor cacheEditor;
        cacheEditor = this.diskCache.edit(toCacheKey(imageUri));
        // A null editor is returned as false.
        if (cacheEditor == null) {
            return false;
        }
        OutputStream os = new BufferedOutputStream(cacheEditor.newOutputStream(), bufferSize);

        try {
            IoUtils.copyStream(is, os, this.bufferSize);
        } catch (Throwable e) {
            StreamUtils.closeQuietly(os);
            cacheEditor.abort();
            throw e;
        }
        StreamUtils.closeQuietly(os);

        // commit the edit; an edit with write errors is dropped from the cache
        if (cacheEditor.hasErrors) {
            diskCache.completeEdit(cacheEditor, false);
            diskCache.remove(cacheEditor.entry.key);
        } else {
            diskCache.completeEdit(cacheEditor, true);
        }
        cacheEditor.committed = true;
        return true;
    }

    /**
     * http and https URIs go through the name generator to get file-safe keys; any other string is
     * used as the key unchanged.
     */
    private String toCacheKey(String imageUri) {
        if (imageUri.contains("http://") || imageUri.contains("https://")) {
            return nameGenerator.generate(imageUri);
        }

        return imageUri;
    }
}
