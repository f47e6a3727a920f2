/*
 * Price data for one payment option. MoneyUtils.calculatePayAmount turns amount, rate and divisor
 * into cents as amount * rate * 100 / divisor, truncated; e.g. 5, 1.0 and 1 give 500. The three
 * lists start out empty.
 */
package com.baidu.platformsdk.pay.model;

import com.baidu.platformsdk.pay.order.PayAmountInfo;
import com.baidu.platformsdk.pay.order.Promotion;
import com.baidu.platformsdk.pay.order.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格信息
 * 
 */
public final class PriceInfo {
	public long amount = 0; // 金额
	public float rate; // 汇率
	public int divisor; // 除数
	public boolean isVisible;
	public boolean isEnabled;
	public List<Voucher> items = new ArrayList<Voucher>(1); // 优惠项
	public List<PayAmountInfo> coupons = new ArrayList<PayAmountInfo>(1); // 优惠券列表
	public List<Promotion> promotions = new ArrayList<Promotion>(1); // 优惠活动
	public int type;
}
