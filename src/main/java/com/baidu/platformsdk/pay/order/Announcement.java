/*
 * Holds one announcement with its text, optional link and the millisecond window in which it is
 * shown.
 */
package com.baidu.platformsdk.pay.order;

public final class Announcement {

    String id;
    String content;
    String url;
    long beginTime;// 介入时间
    long endTime;// 结束时间

    public String toString() {
        return "Announcement [id:" + id + ", content:" + content + ", url:" + (url == null ? "" : url) + "]";
    }
}
