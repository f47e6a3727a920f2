/*
 * Statistics configuration constants, holding the push channel enum.
 */
package com.baidu.mobstat;

/**
 * 统计的配置常量。
 */
public final class MtjConfig {

    private MtjConfig() {
    }

    /**
     * 推送通道，StatService.setPushId 以其名称记录推送 id
     */
    public enum PushPlatform {
        BAIDUYUN
    }
}
