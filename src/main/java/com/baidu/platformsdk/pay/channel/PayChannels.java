/*
 * Turns the cached channel list into a ChannelSelection. fetchChannels loads the list through
 * PayChannelCache and drops channels ruled out by the login credentials or a missing device ID. It
 * then pulls out the last used channel and the BaiduBeanPay channel, so the remaining list holds
 * only the rest. matchesChannel, a case-insensitive code check, drives every filter. hasValidItem
 * applies an expiry check to Mo9Pay only.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.utils.DeviceUtils;

import java.util.List;

public final class PayChannels {

    /**
     * Compares case-insensitively against the code, so "kubipay" matches a channel coded
     * "KubiPay"; a null or empty code never matches, and name must not be null.
     */
    public static boolean matchesChannel(String name, PayChannel channel) {
        if (!TextUtils.isEmpty(channel.code) && name.equalsIgnoreCase(channel.code)) {
            return true;
        }
        return false;
    }

    public static boolean hasValidItem(PayChannel channel, long serverTime) {
        List<PayChannelItem<?>> options = channel.options;
        // Only Mo9Pay channels are checked; any other channel counts as valid without looking at
        // its options.
        if (!matchesChannel("Mo9Pay", channel)) {
            return true;
        } else {
            for (int i = 0; i < options.size(); i++) {
                // With option expiry times 100 and 200, serverTime 150 returns true on the second
                // option, while serverTime 250 falls through to false, as does an empty options
                // list.
                if (((PayChannelItem<?>)options.get(i)).expireTime >= serverTime) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void fetchChannels(final Context context, final ICallback<ChannelSelection> callback) {
        PayChannelCache cache = new PayChannelCache();
        cache.loadChannels(context, new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultDesc, Object data) {
                List<PayChannel> channels = (List<PayChannel>)data;
                // Only a null list counts as failure here; the cache's result code is not read,
                // and the list is edited in place.
                if (channels != null) {
                    ChannelSelection selection = new ChannelSelection();

                    int i;

                    final CachedLoginUser user = LoginSession.InstanceHolder.instance.getLoginUser();
                    if (user != null) {
                        // Credential type 2 drops KubiPay; type 1, checked below, drops Bean91Pay.
                        if (user.credentials.type == 2) {
                            // The loop runs backwards so a removal never shifts an unvisited
                            // element: with KubiPay at indices 1 and 2, a forward loop would
                            // remove 1, move the other to index 1, and skip it.
                            for (i = channels.size() - 1; i >= 0; --i) {
                                if (PayChannels.matchesChannel("KubiPay", channels.get(i))) {
                                    channels.remove(i);
                                }
                            }
                        }
                    }

                	final CachedLoginUser user2 = LoginSession.InstanceHolder.instance.getLoginUser();
                    if (user2 != null) {
                        if (user2.credentials.type == 1) {
                            for (i = channels.size() - 1; i >= 0; --i) {
                                if (PayChannels.matchesChannel("Bean91Pay", channels.get(i))) {
                                    channels.remove(i);
                                }
                            }
                        }
                    }

                	// Without a device ID, QuickPay and YiBaoCashCardPay are withheld.
                	if (TextUtils.isEmpty(DeviceUtils.getDeviceId(context))) {
                        for (i = channels.size() - 1; i >= 0; --i) {
                            if (PayChannels.matchesChannel("QuickPay", channels.get(i)) ||
                            		PayChannels.matchesChannel("YiBaoCashCardPay", channels.get(i))) {
                                channels.remove(i);
                            }
                        }
                    }

                    // The last used channel is moved out of the list into the selection
                	PayChannel lastUsedChannel = null;
                    SharedPreferences pref = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
                    // The last used channel's code is read from key lpcg; the empty default
                    // matches nothing, so selected stays null.
                    String code = pref.getString("lpcg", "");
                    for (i = 0; i < channels.size(); i++) {
                        PayChannel channel = channels.get(i);
                        if(!TextUtils.isEmpty(code) && code.equalsIgnoreCase(channel.code)) {
                        	lastUsedChannel = channels.get(i);
                        	// Breaking right after the removal takes only the first match and
                        	// stops before iterating over the shifted list.
                        	channels.remove(i);
                        	break;
                        }
                    }
                    selection.selected = lastUsedChannel;
                    
                	PayChannel beanChannel = null;
                    // The last used channel is already removed, so a remembered BaiduBeanPay ends
                    // up in selected and bean stays null.
                    for (i = 0; i < channels.size(); i++) {
                        if (PayChannels.matchesChannel("BaiduBeanPay", channels.get(i))) {
                            beanChannel = channels.get(i);
                            channels.remove(i);
                            break;
                        }
                    }
                    selection.bean = beanChannel;

                    selection.channels = channels;

                    // Success is reported as code 0 through MainThreadCallback.wrap; a null list
                    // instead gives Integer.MIN_VALUE below.
                    MainThreadCallback.wrap(callback).onCallback(0, null, selection);
                    return;
                }
                MainThreadCallback.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
            }
        });
    }}
