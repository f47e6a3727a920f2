/*
 * Base class for one payment attempt: callers fill the public fields and the channel group, then
 * call startPay, which runs the subclass's checkChannelReady and either shows a short toast from a
 * string resource and stops, or calls runPayment. Subclasses report an outcome through one of the
 * startPayment variants. Each variant builds a PayResultPresenter from this flow's state, starts
 * its checking, and records a performance tag through sendResult. returnOrderResult hands the
 * order from the launching intent back to the controller with a fixed code.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.pay.result.PayResultPresenter;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.resource.ResourceUtil;

public abstract class PayFlow {
    
    /**
     * GameCardPayFlow passes this as its request's callbackInfo.
     */
    public LabelValue payOptions;
    
    /**
     * GameCardPayFlow passes this as its request's actionInfo.
     */
    public ActionList payCallbacks;
    
    /**
     * Stored by setAmount, whose parameter is in cents, and copied into payInfo only by
     * applyAmount.
     */
    protected long amount;
   
    public PayDetail payInfo;
    
    /**
     * GameCardPayFlow passes this as its request's mergePayment.
     */
    public PayVersion payLimits;
    
    public PayFlowManager flowManager;
    
    public ControllerManager context;
    
    /**
     * Set by subclasses on a name match or a card submission; startPayment and
     * startPaymentWithType read its queryTime and detail.
     */
    public PayChannelItem<?> selectedChannel;
    
    /**
     * Must be set through setChannelGroup before findChannel, checkChannelReady or startPay run,
     * since its options list is read directly.
     */
    protected PayChannel channelGroup;
    
    protected PayResultPresenter currentRequest;
    
    public boolean pendingFlag;
    
    public final void setChannelGroup(PayChannel channelGroup) {
        this.channelGroup = channelGroup;
    }

    public final void setAmount(long cent) {
        amount = cent;
    }
    
    /**
     * payInfo must already be set, or this throws NullPointerException.
     */
    protected final void applyAmount() {
        payInfo.channelPayCent = amount;
    }
    
    /**
     * Scans the options in order and returns the first whose title equals the argument, so with
     * duplicate titles the earliest wins; returns null on no match.
     */
    protected final PayChannelItem<?> findChannel(String title) {
        // With an empty list this returns before title.equals is reached, so a null title only
        // throws when options exist.
        if (channelGroup.options.size() == 0) {
            return null;
        }
        for (int i = 0; i < channelGroup.options.size(); ++i) {
            if (title.equals(channelGroup.options.get(i).title)) {
                return channelGroup.options.get(i);
            }
        }
        return null;
    }
    
    protected abstract boolean checkChannelReady();
    
    public final void startPay() {
        // A false result means runPayment is never called for this start.
        if (!checkChannelReady()) {
            Toast.makeText(context.activity,
                    ResourceUtil.getResourceId(context.activity, "bdp_paycenter_channel_check_fail", "string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        runPayment();
    }
    
    protected abstract void runPayment();
    
    /**
     * selectedChannel must be set before this call, since its queryTime and detail are read here.
     */
    public final void startPayment(PayResultStatus state, String message, String cashOrderSerial) {
        currentRequest = new PayResultPresenter(this, context, state, payInfo, channelGroup, 
                selectedChannel.queryTime, message, cashOrderSerial);
        currentRequest.startChecking();
        sendResult(state, message, selectedChannel.detail);
    }

    public final void startPaymentWithNotify(PayResultStatus state, final String message,
                                             final String cashOrderSerial, String notifyUrl) {
        // Builds the presenter with no channel group and a fixed 30 in place of a channel
        // queryTime, so it works when no channel was selected.
        currentRequest = new PayResultPresenter(this, context, state, payInfo, null, 30, message,cashOrderSerial);
        currentRequest.startChecking();
        sendResult(state, message, notifyUrl);
    }

    public final void startPaymentWithType(PayResultStatus state, final String message,
                                           final String cashOrderSerial, final int type) {
        currentRequest = new PayResultPresenter(this, context, state, payInfo, channelGroup,
                selectedChannel.queryTime, message, cashOrderSerial, type);
        currentRequest.startChecking();
        sendResult(state, message, selectedChannel.detail);
    }

    protected final void sendResult(PayResultStatus state, String message, String payId) {
        // The value 57 is always overwritten below: a bean pay keeps 57 and any other order gets
        // 58.
        int bizCode = 57;
        if (payInfo.isBeanPay) {
            bizCode =  57;
        } else {
            bizCode = 58;
        }
        com.baidu.platformsdk.perf.PerformanceTagManager.enqueue(context.activity,
                com.baidu.platformsdk.perf.PerformanceTag.create(bizCode).withStatus(state, message, payId));
        
    }
    
    protected final void returnOrderResult() {
        // The order is read from the "order" extra of the activity's intent; if that extra is
        // absent, getParcelableExtra returns null.
        PayOrderInfo orderInfo = context.activity.getIntent().getParcelableExtra("order");
        String msg = context.activity.getString(
                ResourceUtil.getResourceId(context.activity, "bdp_passport_pay_submit", "string"));
        
        // The code -3003 is sent together with the submit-message string and the order.
        context.setResult(-3003, msg,orderInfo);
        
    }

}
