/*
 * Platform listener for the channel name, login reset and bind state.
 */
package com.baidu.gamesdk.bridge;

/**
 * 平台登录状态监听：渠道、重置、绑定与解绑
 */
public interface ChannelCallback {

    String getChannel();

    void reset();

    void setActive(boolean bindState);
}
