/*
 * Static lookups for the rows of the payment list: a channel code maps to its icon drawable name,
 * and a channel type maps to the resource id of its corner mark.
 */
package com.baidu.platformsdk.pay.paymethod;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.PayChannel;

import java.util.HashMap;
import java.util.Map;

public final class ChannelIcons {

    private static Map<String, String> channelIcons = new HashMap<String, String>();

    static {
        channelIcons.put("AliPay", "bdp_paycenter_img_zhifubao");
        channelIcons.put("RechargeCardPay", "bdp_paycenter_img_chongzhika");
        channelIcons.put("QuickPay", "bdp_paycenter_img_credit");
        channelIcons.put("Mo9Pay", "bdp_paycenter_img_mo9");
        channelIcons.put("TencentPay", "bdp_paycenter_img_caifutong");
        channelIcons.put("GameCardPay", "bdp_paycenter_img_youxika");
        channelIcons.put("KubiPay", "bdp_paycenter_img_kubi");
        channelIcons.put("Bean91Pay", "bdp_paycenter_img_91bi");
        channelIcons.put("FreeBaiduBean", "bdp_paycenter_img_freebaidubean");
        channelIcons.put("QQWalletPay", "bdp_paycenter_img_qwallet");
        channelIcons.put("WeixinWallet", "bdp_paycenter_img_weixin");
        channelIcons.put("YiBaoCashCardPay", "bdp_paycenter_img_cashcard");
    }

    /**
     * Returns the drawable name for a code in the table, or null for any other code; the match is
     * case-sensitive.
     */
    public static String getIconName(String channelCode) {
        return channelIcons.get(channelCode);
    }

    // 根据渠道类型返回角标资源，没有角标时返回 0
    public static int getMarkResId(Context context, PayChannel channel) {
        switch (channel.type) {
            case 1:
                return ResourceUtil.getResourceId(context, "bdp_bg_pay_icon_mark_discount", "drawable");
            case 2:
                return ResourceUtil.getResourceId(context, "bdp_bg_pay_icon_mark_rebate", "drawable");
            case 3:
                return ResourceUtil.getResourceId(context, "bdp_bg_pay_icon_mark_recommend", "drawable");
            case 4:
                return ResourceUtil.getResourceId(context, "bdp_bg_pay_icon_mark_minus", "drawable");
            case 99:
                return ResourceUtil.getResourceId(context, "bdp_bg_pay_icon_mark_minus", "drawable");
            default:
                return 0;
        }
    }
}
