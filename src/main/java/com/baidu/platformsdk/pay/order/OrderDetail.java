/*
 * Groups a title, a count and a URL for one order detail.
 */
package com.baidu.platformsdk.pay.order;

public final class OrderDetail {

    public String title;
    public int count;
    public String url;
}
