/*
 * Keeps cache files in one directory and the bookkeeping in memory. lruEntries maps each key to an
 * Entry in recency order, while size and fileCount cover committed entries only. A writer calls
 * edit, writes through Editor.newOutputStream, then calls completeEdit; readers call get. State
 * changes are synchronized on the cache, and trimToSize runs at open and after every completed
 * edit.
 */
package com.baidu.platformsdk.image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 目录中一个 key 一个文件的磁盘 LRU 缓存，受总字节数和文件数两个上限约束，超出时先删最久未用的文件。
 * 写入先写到 key.tmp，提交时改名为 key；访问顺序记在文件的修改时间上，重新打开目录时据此恢复。
 */
final class DiskLruCache {

    /**
     * Legal keys are lowercase letters, digits, underscore and hyphen, 1 to 120 characters. A name
     * ending in ".tmp" can never match, so clean and dirty file names never collide.
     */
    private static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");
    private static final String DIRTY_SUFFIX = ".tmp";

    private final File directory;
    private final long maxSize;
    private final int maxFileCount;

    /**
     * Sum of the lengths of readable entries. An entry being written for the first time adds
     * nothing until it is committed.
     */
    private long size;
    /**
     * Counts readable entries only and is compared against maxFileCount. lruEntries is
     * access-ordered (third constructor argument true), so get and put move a key to the end and
     * iteration runs from least to most recently used.
     */
    private int fileCount;

    /** 按访问顺序排列，第一个是最久未用的 */
    private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private DiskLruCache(File directory, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    /**
     * 打开（必要时创建）缓存目录，读入已有的缓存文件
     *
     * @throws IOException 目录无法创建
     */
    static DiskLruCache open(File directory, long maxSize, int maxFileCount) throws IOException {
        // Zero or negative limits are rejected, because trimToSize would then try to delete
        // everything.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (maxFileCount <= 0) {
            throw new IllegalArgumentException("maxFileCount <= 0");
        }
        // The mkdirs result is ignored; the isDirectory and listFiles checks below decide success.
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (!directory.isDirectory() || files == null) {
            throw new IOException("无法创建缓存目录 " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize, maxFileCount);
        List<File> existing = new ArrayList<File>(Arrays.asList(files));
        // Sorts oldest first, so inserting in this order rebuilds recency from the modification
        // times that get updates. The comparator uses the sign of the long difference, because
        // casting the difference to int could overflow.
        Collections.sort(existing, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        for (File file : existing) {
            String name = file.getName();
            if (name.endsWith(DIRTY_SUFFIX)) {
                // 上次未完成的写入
                file.delete();
            } else if (file.isFile() && LEGAL_KEY_PATTERN.matcher(name).matches()) {
                // Only regular files with legal key names reach here. Others, such as
                // subdirectories, stay on disk and are not counted.
                Entry entry = cache.new Entry(name);
                entry.readable = true;
                entry.length = file.length();
                cache.lruEntries.put(name, entry);
                cache.size += entry.length;
                cache.fileCount++;
            }
        }
        // Trims at once in case the limits are smaller than what is already on disk.
        cache.trimToSize();
        return cache;
    }

    /**
     * @return key 对应的已提交文件，没有时返回 null
     */
    synchronized Snapshot get(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // An entry whose first write is still open is not readable, so readers do not see it.
        if (entry == null || !entry.readable) {
            return null;
        }
        File clean = entry.getCleanFile();
        if (!clean.exists()) {
            // 文件被外部删除
            removeEntry(entry);
            return null;
        }
        // Touching the file records recency on disk for the next open; the map lookup above
        // already moved the entry in memory.
        clean.setLastModified(System.currentTimeMillis());
        return new Snapshot(new File[]{clean});
    }

    /**
     * 开始写入 key
     *
     * @return 编辑器；同一 key 正在被写入时返回 null
     */
    synchronized Editor edit(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // A new entry goes into the map unreadable and becomes readable only on a successful
        // commit.
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // Only one writer per key is allowed. The old committed file stays readable while an
            // edit is in progress.
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /**
     * 结束一次写入：成功时用新文件替换旧文件，失败时丢弃新写的内容（旧文件保留）
     */
    synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // Rejects an editor that has already completed.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        File dirty = entry.getDirtyFile();
        // Success without a dirty file, for example when newOutputStream was never called, takes
        // the discard branch.
        if (success && dirty.exists()) {
            File clean = entry.getCleanFile();
            // File.renameTo does not reliably replace an existing target, so the old file is
            // deleted first.
            clean.delete();
            if (!dirty.renameTo(clean)) {
                throw new IOException("无法提交缓存文件 " + clean);
            }
            long newLength = clean.length();
            // Adjusts size by the difference. Replacing a 1000-byte file with 1500 bytes adds 500,
            // and a first commit starts from length 0.
            size = size - entry.length + newLength;
            entry.length = newLength;
            if (!entry.readable) {
                entry.readable = true;
                fileCount++;
            }
        } else {
            dirty.delete();
        }
        entry.currentEditor = null;
        // A first write that failed leaves no file behind, so its placeholder entry is dropped
        // from the map.
        if (!entry.readable) {
            lruEntries.remove(entry.key);
        }
        trimToSize();
    }

    /**
     * 删除 key 的缓存文件
     *
     * @return 是否删除；不存在或正在写入时返回 false
     */
    synchronized boolean remove(String key) throws IOException {
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // An entry under edit cannot be removed; the writer keeps it until completeEdit.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        removeEntry(entry);
        return true;
    }

    private void removeEntry(Entry entry) {
        entry.getCleanFile().delete();
        // Unreadable entries were never counted, so only readable ones reduce size and fileCount.
        if (entry.readable) {
            size -= entry.length;
            fileCount--;
        }
        lruEntries.remove(entry.key);
    }

    /** 超出上限时从最久未用的开始删除（正在写入的跳过） */
    private void trimToSize() {
        // Iterates over a copy because removeEntry changes the map, which would break a live
        // iterator. The copy keeps the oldest-first order.
        Iterator<Entry> it = new ArrayList<Entry>(lruEntries.values()).iterator();
        while ((size > maxSize || fileCount > maxFileCount) && it.hasNext()) {
            Entry entry = it.next();
            // Entries under edit or never committed are skipped, so the loop can end with a limit
            // still exceeded. For example, maxFileCount 2 with three committed, idle entries
            // removes only the oldest.
            if (entry.readable && entry.currentEditor == null) {
                removeEntry(entry);
            }
        }
    }

    private static void validateKey(String key) {
        // A null key throws NullPointerException from matcher before this check runs.
        if (!LEGAL_KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** 一个已提交的缓存项 */
    static final class Snapshot {
        /**
         * Always holds one element, the committed file for the key.
         */
        final File[] files;

        Snapshot(File[] files) {
            this.files = files;
        }

        /** 文件快照不持有打开的流，无需释放 */
        void close() {
        }
    }

    /** 一次写入 */
    final class Editor {
        final Entry entry;
        /** 写入过程中发生过 IO 错误 */
        boolean hasErrors;
        boolean committed;

        Editor(Entry entry) {
            this.entry = entry;
        }

        /** 写入 key.tmp 的输出流；写入错误记到 hasErrors 而不抛出 */
        OutputStream newOutputStream() throws IOException {
            // Locks the cache so the ownership check and file creation cannot interleave with
            // completeEdit.
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                try {
                    return new FaultHidingOutputStream(new FileOutputStream(entry.getDirtyFile()));
                } catch (FileNotFoundException e) {
                    // If the directory was deleted from outside, it is recreated and the open is
                    // retried once. A second failure propagates.
                    directory.mkdirs();
                    return new FaultHidingOutputStream(new FileOutputStream(entry.getDirtyFile()));
                }
            }
        }

        /** 放弃本次写入 */
        void abort() throws IOException {
            completeEdit(this, false);
        }

        /**
         * Swallows IO errors so a copy loop can run to the end. Callers can read hasErrors
         * afterwards to choose between commit and abort.
         */
        private final class FaultHidingOutputStream extends FilterOutputStream {
            FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            /**
             * Overriding the range write passes the whole buffer on in one call, instead of the
             * byte-by-byte default of FilterOutputStream.
             */
            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }

    final class Entry {
        final String key;
        /**
         * Length of the committed file when it was last measured, and 0 before the first commit.
         */
        long length;
        /**
         * Becomes true on the first successful commit and stays true through later edits.
         */
        boolean readable;
        /**
         * Non-null while a write is open; completeEdit clears it.
         */
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }

        File getCleanFile() {
            return new File(directory, key);
        }

        File getDirtyFile() {
            return new File(directory, key + DIRTY_SUFFIX);
        }
    }
}
