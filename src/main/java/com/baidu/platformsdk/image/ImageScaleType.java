/*
 * Scale modes as int constants 1 to 4. Nothing here checks that a given int is one of them.
 */
package com.baidu.platformsdk.image;

/**
 * 解码时的缩放方式
 */
public final class ImageScaleType {

    /** 按 2 的幂降采样 */
    public static final int POWER_OF_2 = 1;
    /** 按 2 的幂降采样（向下取） */
    public static final int POWER_OF_2_FLOOR = 2;
    /** 降采样后再精确缩小到目标尺寸（不放大） */
    public static final int EXACTLY = 3;
    /** 降采样后精确缩放到目标尺寸（可放大） */
    public static final int EXACTLY_STRETCHED = 4;

    private ImageScaleType() {
    }
}
