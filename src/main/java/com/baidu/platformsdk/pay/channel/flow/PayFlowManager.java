/*
 * Registry that maps channel key strings to factories, each building a new PayFlow on every call,
 * plus a holder for the single flow currently in use. Callers check the order data with canPay,
 * take a factory from the map by key, and register the created flow with setFlow. setFlow always
 * clears the previous flow first, so at most one flow is held at a time.
 */
package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.pay.channel.balance.Bean91Pay;
import com.baidu.platformsdk.pay.channel.balance.KubiPay;
import com.baidu.platformsdk.pay.channel.mo9credit.Mo9CreditChannel;
import com.baidu.platformsdk.pay.channel.qqwallet.QQWalletChannel;
import com.baidu.platformsdk.pay.channel.gamecard2.AmountChannel;
import com.baidu.platformsdk.pay.channel.tencentwap.TencentWapChannel;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.Logger;

import java.util.HashMap;

public final class PayFlowManager {

    public CashierPage host;

    /**
     * Holds at most one flow; changed only by setFlow and destroyFlow.
     */
    private PayFlow currentFlow;

    /**
     * Filled once by the static block when the class loads; a key not put there yields null from
     * get, and the map is public and mutable.
     */
    public static HashMap<String, ChannelFactory> factories;
    public static class ChannelFactory {
        /**
         * Package-private, so the factories are subclasses declared inside this package, as in the
         * static block.
         */
        ChannelFactory() {}

        /**
         * The base version returns null; every registered factory overrides it.
         */
        public PayFlow createFlow() { return null; }
    }

    /**
     * Returns false if any argument is null. The toast needs context.activity, so it is shown only
     * when context exists: a null detail with a non-null context toasts and returns false, while
     * all three null return false silently.
     */
    public static boolean canPay(PayDetail detail, PayChannel group, ControllerManager context) {
        if (detail == null || group == null || context == null) {
            if (context != null) {
                PayTextStyler.showStringToast(context.activity, "bdp_paycenter_tips_un_order");
            }
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Calls no method on the flow; it logs and drops the reference, and does nothing when no flow
     * is held.
     */
    public final void destroyFlow() {
        if (currentFlow != null) {
            getClass();
            Logger.debug();
            currentFlow = null;
        }
    }
    
    public final void setFlow(PayFlow flow) {
        // The old flow is cleared before the new one is stored.
        destroyFlow();
        currentFlow = flow;
    }
   
    static {
        // Nine keys are registered, each with a factory that returns a fresh flow, so no two
        // callers share a flow instance.
        factories = new HashMap<String, ChannelFactory>();
        factories.put("AliPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new AliPayFlow();
            }
        });
        factories.put("Mo9Pay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new Mo9CreditChannel();
            }
        });
        factories.put("TencentPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new TencentWapChannel();
            }
        });
        factories.put("RechargeCardPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new AmountChannel();
            }
        });
        factories.put("Bean91Pay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new Bean91Pay();
            }
        });
        factories.put("KubiPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new KubiPay();
            }
        });
        // This key builds the card flow declared in GameCardPayFlow.
        factories.put("GameCardPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new com.baidu.platformsdk.pay.channel.gamecard.GameCardPayFlow();
            }
        });
        factories.put("QQWalletPay", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new QQWalletChannel();
            }
        });
        factories.put("WeixinWallet", new ChannelFactory() {
            @Override
            public final PayFlow createFlow() {
                return new com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel();
            }
        });
    }
    
}
