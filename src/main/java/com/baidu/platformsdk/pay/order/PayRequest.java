/*
 * Base class for the payment calls. It snapshots the access token at construction and builds the
 * shared order body from the channel, the order detail and optional extras. After the first
 * successful payment it records a one-time performance tag. Subclasses set act, encrypt type and
 * requestCode in their factories and may add fields to the body or parse the reply. The public
 * actionInfo, mergePayment and callbackInfo fields are read only in buildRequestBody, so they must
 * be set before the body is built.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.config.ProtocolContext;
import com.baidu.platformsdk.config.ProtocolRequest;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.LogStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest<T> extends ProtocolRequest<T> {
    
    public int requestCode = 0;

    private Context callerContext;

    private String accessToken;

    private PayChannelItem<?> payChannel;

    private PayDetail order;

    public ActionList actionInfo;

    public PayVersion mergePayment;

    public LabelValue callbackInfo;

    protected PayRequest(Context ctx, 
            PayChannelItem<?> payChannel, PayDetail order) {
        super(ctx, AppConfig.cashCallUrl, ProtocolContext.getInstance());
        // Taken once here, so a token refreshed after construction is not seen by this request.
        this.accessToken = com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.getAccessToken();
        this.payChannel = payChannel;
        this.order = order;

        this.callerContext = ctx;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext session) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        // Without a channel, PayType and PayID are omitted; without an order, only CpUid is
        // written, as an empty string.
        if (payChannel != null) {
            json.put("PayType", payChannel.description);
            json.put("PayID", payChannel.detail);
        }
        if (order != null) {

            json.put("CooperatorOrderSerial", order.title);
            json.put("MerchandiseName", order.subtitle);

            // Amounts and count go out as strings through String.valueOf, so a totalPriceCent of
            // 600 is sent as "600".
            json.put("TotalAmount", String.valueOf(order.totalPriceCent));

            json.put("BankAmount", String.valueOf(order.channelPayCent));

            json.put("CpRate", String.valueOf(order.count));
            
            json.put("CpUid", order.description);

        } else {
            json.put("CpUid", "");
        }
        json.put("Uid", GameUpdateManager.getLoginUid());

        // ActionInfo and MergePayment are always present, either filled or as an empty string, and
        // each filled one also records a log event.
        if (actionInfo != null) {
            json.put("ActionInfo", actionInfo.toString());
            LogStore.getInstance(callerContext).record("pay_voucher");
        } else {
            json.put("ActionInfo", "");
        }

        if (mergePayment != null) {
            JSONObject mp = new JSONObject();
            mp.put("Ver", mergePayment.version);
            mp.put("PayID", mergePayment.code);
            mp.put("Money", mergePayment.timestamp);
            json.put("MergePayment", mp);
            LogStore.getInstance(callerContext).record("pay_baidu_coin");
        } else {
            json.put("MergePayment", "");
        }
        
        if (callbackInfo != null) {

            // The callback URL is sent only in the SPECIAL error mode and only with a non-empty
            // label; ExtInfo does not depend on the mode.
            if (AppConfig.errorMode == LoginSession.SessionMode.SPECIAL) {

                String callbackurl = callbackInfo.label;
                if (TextUtils.isEmpty(callbackurl)) {
                    json.put("CallbackURL", "");

                } else {
                    json.put("CallbackURL", callbackurl);
                }

            } else {
                json.put("CallbackURL", "");
            }

            if (!TextUtils.isEmpty(callbackInfo.value)) {
                json.put("ExtInfo", callbackInfo.value);
            } else {
                json.put("ExtInfo", "");
            }

        } else {
            json.put("CallbackURL", "");
            json.put("ExtInfo", "");
        }
       
        if (order != null) {
            // Only the exact string "true" adds the purchase flag; any other value, including
            // null, leaves the key out.
            if ("true".equals(order.iconUrl)) {
                json.put("isPurchaseBaiduGoods", "true");
            }
        }

        if (payChannel != null) {
            // Channel ids 1101 and 1145 record log events as well, independent of the extras
            // above.
            if ("1101".equals(payChannel.detail)) {
                LogStore.getInstance(callerContext).record("pay_baidu_coin");
            } else if ("1145".equals(payChannel.detail)) {
                LogStore.getInstance(callerContext).record("pay_voucher");
            }
        }
        
        return json;
    }

    @Override
    public final void onResult(final int code, String message, T data) {
        super.onResult(code, message, data);
        // Side effects run only on code 0, after the superclass has handled the result.
        if (code == 0) {
            if (requestCode != 0) {
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            PrefsStore ps = PrefsStore.getInstance(context);
            // The PayBefore preference makes tag 75 go out once: the first success enqueues it and
            // sets the flag, and later ones skip it.
            if (!ps.getBoolean("PayBefore")) {
                PerformanceTagManager.enqueue(context, PerformanceTag.create(75));
                ps.putBoolean("PayBefore", true);
            }
        }
    }

    /**
     * Prefers the current non-empty AppConfig.cashCallUrl over the superclass URL; final, so
     * subclasses cannot change it.
     */
    @Override
    public final String getUrl() {

        if (!TextUtils.isEmpty(AppConfig.cashCallUrl)) {
            return AppConfig.cashCallUrl;
        }
        
        return super.getUrl();
    }
}
