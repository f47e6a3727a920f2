/*
 * Fetches the payment channels for a cashier page, filters them, decides whether the default
 * channel stays separate or joins the list, and then reloads the page. The fetch callback fills
 * the public fields, passes availableChannels to ChannelSettings and calls the host's reload once
 * that reports back. On failure it calls payWithOrder instead, with an empty message for a user
 * cancel or a failure text otherwise. PayChannelView reads channels and defaultChannel set here
 * and writes selectedChannel back.
 */
package com.baidu.platformsdk.pay.paymethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.config.ServerClock;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.marquee.ChannelSettings;
import com.baidu.platformsdk.pay.channel.ChannelSelection;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannels;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class PayChannelManager {

    CashierPage channelHost;

    /**
     * 默认支付渠道
     */
    public PayChannel defaultChannel;

    /**
     * 可使用的（排除不支持的 Item）支付渠道
     */
    public List<PayChannel> channels;

    /**
     * 从默认开始的所有可使用支付渠道
     */
    public List<PayChannel> availableChannels;

    /**
     * 优先支付渠道
     */
    public PayChannel priorChannel;

    /**
     * 当前选中的支付渠道
     */
    public PayChannel selectedChannel;

    /**
     * The host supplies the context and the active-channel state that every later step reads.
     */
    public PayChannelManager(CashierPage host) {
        this.channelHost = host;
    }

    /**
     * 获取可用支付渠道并重新加载收银台界面
     */
    public final void loadChannels() {
        PayChannels.fetchChannels(channelHost.getContext(), new ICallback() {

            @Override
            public void onCallback(int code, String message, Object data) {
                ChannelSelection selection = (ChannelSelection)data;
                if (code == 0) {
                    // 保存优先支付渠道
                    priorChannel = selection.bean;
                    // 过滤默认支付渠道
                    PayChannel defaultChannel = selection.selected;

                    // The default is dropped when it is the game card channel and the host has no
                    // active channel, or when it has no item valid at the current server time.
                    if (defaultChannel != null) {
                        if (!channelHost.hasActiveChannel() && PayChannels.matchesChannel("GameCardPay", defaultChannel)) {
                            defaultChannel = null;
                        } else {
                            defaultChannel = PayChannels.hasValidItem(defaultChannel, ServerClock.currentServerTime()) ? defaultChannel
                                    : null;
                        }
                    }
                    PayChannelManager.this.defaultChannel = defaultChannel;

                    // 过滤支付渠道列表
                    List<PayChannel> channels = selection.channels;
                    if (channels != null) {
                        List<PayChannel> list = new ArrayList<PayChannel>();

                        PayChannel channel = null;
                        // The same two filters apply to every listed channel, and the original
                        // order is kept.
                        for (int i = 0; i < channels.size(); i++) {
                            channel = channels.get(i);

                            if (!channelHost.hasActiveChannel() && PayChannels.matchesChannel("GameCardPay", channel)) {
                                continue;
                            }
                            // 去掉不可用的渠道
                            if (PayChannels.hasValidItem(channel, ServerClock.currentServerTime())) {
                                list.add(channel);
                            }
                        }
                        // If selection.channels was null, an empty list is used so that the
                        // add(0, ...) calls below can still insert a surviving default channel.
                        channels = list;
                    }

                    // When selection.channels was null, an empty list stands in, so the add(0,
                    // ...) calls below always have a list to insert into.
                    PayChannelManager.this.channels = channels != null ? channels : new ArrayList<PayChannel>();

                    // Placement of a surviving default: with an active host and the prior-channel
                    // switch on, it stays in defaultChannel; in every other case it moves to the
                    // head of channels and defaultChannel is cleared.
                    if (channelHost.hasActiveChannel()) {
                        if (!isPriorChannelOpen()) {
                            // 未开启优先渠道，则使用正常的默认渠道
                            if (PayChannelManager.this.defaultChannel != null) { // has default
                                // 加入默认支付渠道
                                PayChannelManager.this.channels.add(0, PayChannelManager.this.defaultChannel);
                                PayChannelManager.this.defaultChannel = null;
                            }
                        }
                    } else {
                        if (PayChannelManager.this.defaultChannel != null) { // has default
                            // 加入默认支付渠道
                            PayChannelManager.this.channels.add(0, PayChannelManager.this.defaultChannel);
                            PayChannelManager.this.defaultChannel = null;
                        }
                    }

                    // 设置全渠道列表
                    PayChannelManager.this.availableChannels = new ArrayList<PayChannel>();
                    // availableChannels is the default, if still separate, followed by the
                    // filtered channels. Example: a valid default D with channels A and B gives D,
                    // A, B either way; only with the switch on do defaultChannel stay D and
                    // channels stay A, B.
                    if (PayChannelManager.this.defaultChannel != null) {
                        PayChannelManager.this.availableChannels.add(PayChannelManager.this.defaultChannel);
                    }
                    if (PayChannelManager.this.channels != null && !PayChannelManager.this.channels.isEmpty()) {
                        PayChannelManager.this.availableChannels.addAll(PayChannelManager.this.channels);
                    }

                    // 重新加载收银台数据
                    new ChannelSettings().apply(channelHost, PayChannelManager.this.availableChannels, new ICallback() {
                        @Override
                        public void onCallback(int code, String message, Object data) {
                            channelHost.reload();
                        }
                    });
                } else {
                    // A user cancel passes an empty message; any other failure passes the
                    // localized fetch-failure text.
                    if (PayResultCodes.isUserCancel(code)) {
                        channelHost.payWithOrder("");
                    } else {
                        channelHost.payWithOrder(ResourceUtils.getStringResource(channelHost.getContext(), "bdp_paycenter_tips_paychannel_get_fail"));
                    }
                }
            }
        });

    }

    /**
     * 读取是否开启了优先支付渠道
     */
    public final boolean isPriorChannelOpen() {
        // Reads the isOpenPriorChannel flag from the private bdp_pref preferences, which is false
        // when unset.
        SharedPreferences pref = channelHost.getContext().getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return pref.getBoolean("isOpenPriorChannel", false);
    }
}
