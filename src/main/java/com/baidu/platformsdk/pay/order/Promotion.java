package com.baidu.platformsdk.pay.order;

/**
 * 收银台优惠活动项；接口未下发，列表始终为空
 */
public final class Promotion {
}
