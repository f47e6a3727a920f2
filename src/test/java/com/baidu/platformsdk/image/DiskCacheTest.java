/*
 * Exercises DiskCache with Md5FileNameGenerator in temporary folders. saveStream writes an entry,
 * and getCachedFile returns its file or null. A lookup through getCachedFile counts as use for the
 * least-recently-used order. The five-argument constructor takes a byte limit and a file-count
 * limit; each test sets one and passes 0 for the other. A write that throws must reach the caller
 * and leave the previous file in place.
 */
package com.baidu.platformsdk.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The image disk cache: http uris are stored under their MD5 (base 36) name, the least recently used file goes first
 * when the file count or the byte limit is passed, and a failed write leaves the earlier copy in place.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String A = "http://img.example/a.png";
    private static final String B = "http://img.example/b.png";
    private static final String C = "https://img.example/c.png";

    private static InputStream bytes(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void storesUnderMd5NameAndSurvivesReopen() throws Exception {
        File dir = tmp.newFolder("cache");
        DiskCache cache = new DiskCache(dir, new Md5FileNameGenerator());
        // Nothing has been saved yet, so the lookup gives null rather than a file that does not
        // exist.
        assertNull(cache.getCachedFile(A));

        assertTrue(cache.saveStream(A, bytes("pixels-a")));
        File file = cache.getCachedFile(A);
        assertEquals(new Md5FileNameGenerator().generate(A), file.getName());
        assertEquals("pixels-a", read(file));
        // The directory holds only the final file, with no temporary file beside it.
        assertArrayEquals(new String[]{file.getName()}, dir.list());

        // A new instance over the same directory finds the entry from the files on disk alone.
        DiskCache reopened = new DiskCache(dir, new Md5FileNameGenerator());
        assertEquals("pixels-a", read(reopened.getCachedFile(A)));
    }

    @Test
    public void fileCountLimitEvictsLeastRecentlyUsed() throws Exception {
        DiskCache cache = new DiskCache(tmp.newFolder(), null, new Md5FileNameGenerator(), 0, 2);
        cache.saveStream(A, bytes("a"));
        cache.saveStream(B, bytes("b"));
        assertNotNull(cache.getCachedFile(A)); // A is now the most recently used
        // A third file passes the limit of 2, so B, unused since it was saved, is the one evicted.
        cache.saveStream(C, bytes("c"));

        assertNotNull(cache.getCachedFile(A));
        assertNull(cache.getCachedFile(B));
        assertNotNull(cache.getCachedFile(C));
    }

    @Test
    public void byteLimitEvictsOldestAndReplacingCountsOnce() throws Exception {
        DiskCache cache = new DiskCache(tmp.newFolder(), null, new Md5FileNameGenerator(), 10, 0);
        cache.saveStream(A, bytes("123456"));
        cache.saveStream(A, bytes("1234")); // replaces A: 4 bytes in the cache, not 10
        cache.saveStream(B, bytes("123456"));
        assertEquals("1234", read(cache.getCachedFile(A)));
        assertNotNull(cache.getCachedFile(B));

        // Trace: A with 4 bytes plus B with 6 is 10, within the limit. C adds 3 to make 13, so A,
        // the oldest, is evicted and 9 bytes remain.
        cache.saveStream(C, bytes("123"));
        assertNull(cache.getCachedFile(A));
        assertNotNull(cache.getCachedFile(B));
        assertNotNull(cache.getCachedFile(C));
    }

    @Test
    public void failedWriteKeepsEarlierCopy() throws Exception {
        File dir = tmp.newFolder();
        DiskCache cache = new DiskCache(dir, new Md5FileNameGenerator());
        cache.saveStream(A, bytes("old"));

        // Yields three bytes, then throws, so the write fails partway through.
        InputStream broken = new InputStream() {
            private int n;

            @Override
            public int read() throws IOException {
                if (n++ < 3) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        try {
            cache.saveStream(A, broken);
            fail("the read error must reach the caller");
        } catch (IOException expected) {
        }
        // The earlier "old" copy is still readable under A after the failed write.
        assertEquals("old", read(cache.getCachedFile(A)));
        assertEquals(1, dir.list().length); // no half-written file left
    }
}
