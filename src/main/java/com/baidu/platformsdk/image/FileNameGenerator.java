package com.baidu.platformsdk.image;

/**
 * Turns a cache key into the file name used by the disk cache.
 */
public interface FileNameGenerator {

    /**
     * 将key转换成对变化的文件名
     * 
     * @param key
     * @return 文件名
     */
    public String generate(String key);
}
