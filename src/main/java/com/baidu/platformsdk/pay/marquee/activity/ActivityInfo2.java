/*
 * Plain holder for one parsed activity entry; both times stay as the raw strings read from JSON.
 */
package com.baidu.platformsdk.pay.marquee.activity;

public final class ActivityInfo2 {

    /** 活动ID */
    public String id;
    /** 是否结束 */
    public boolean expired;
    /** 活动信息 */
    public String info;
    /** 活动开始时间 */
    public String beginTime;
    /** 活动结束时间 */
    public String endTime;

}
