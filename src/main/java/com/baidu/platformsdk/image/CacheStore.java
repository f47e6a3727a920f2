package com.baidu.platformsdk.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片磁盘缓存
 */
public interface CacheStore {

    /**
     * @return 已缓存的文件，没有时返回 null
     */
    File getCachedFile(String uri);

    /**
     * 把流的内容存为 uri 对应的缓存文件
     *
     * @return 是否保存（同一 uri 正在被写入时返回 false）
     */
    boolean saveStream(String uri, InputStream is) throws IOException;
}
