/*
 * One option of a channel; the constructor sets an open validity window from 0 to Long.MAX_VALUE,
 * an empty tag and remark, and an empty amounts list.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.ArrayList;
import java.util.List;

public final class PayChannelItem<T> {
	public List<Long> amounts;
	public int queryTime;
	public String title;
	public T value;
	public String tag;
	public String description;
	public String detail;
	public String remark;
	public long startTime, expireTime;
	String key;

	public PayChannelItem() {
		this.queryTime = 0;
		this.tag = "";
		this.remark = "";
		this.startTime = 0L;
		this.expireTime = Long.MAX_VALUE;
		this.amounts = new ArrayList<Long>(1);
	}
}
