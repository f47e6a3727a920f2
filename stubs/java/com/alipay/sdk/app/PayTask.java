/*
 * Stand-in for the Alipay Android SDK's com.alipay.sdk.app.PayTask (billing is not rebuilt here).
 * Only the members the SDK calls: the constructor and pay(String, boolean). No Alipay app or page
 * is reached from here, so no payment is ever made: every call answers "not paid" (user cancel,
 * 6001) in the SDK's own result form "resultStatus={..};memo={..};result={..}".
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocking in the real SDK (called off the UI thread). An empty order is answered as a
     * parameter error (4001); any other order as not paid (6001).
     */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading is ignored here; in Alipay's PayTask it decides whether a loading view
        // shows.
        if (activity == null || TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4001};memo={参数错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
