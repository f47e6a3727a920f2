package com.baidu.platformsdk.pay.model;

public final class PayDetail {
	/**渠道支付价格
	 *默认值为0
	 * 
	 */
	public long channelPayCent=0;
	/**
	 * 物品图片
	 */
	public String iconUrl;
	/**
	 *物品名称
	 */
	public String title;
	/**
	 *物品描述
	 */
	public String subtitle;
	/**
	 *订单描述 
	 */
	public String description;
	/**
	 *物品总价
	 */
	public long totalPriceCent;
	/**
	 *物品数量 
	 */
	public int count;
    /**
     * 百度币支付
     */
	public boolean isBeanPay;
}
