/*
 * Runs a Weixin payment. It chooses an amount, creates an order on the server with the installed
 * plugin and WeChat versions, then pays either through a hidden H5 page or through the native pay
 * activity. For bean payments, runPayment uses the preset amount; otherwise it shows a PayModel
 * picker whose listener sets the price and calls requestWxPay. requestWxPay stores every server
 * reply in orderResult, and each later callback reads the serial, parameter and upgrade data from
 * it. Server error codes lead to one of four outcomes: an install or update prompt, a toast with
 * the server message, a fail result, or a network error toast.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.pay.channel.flow.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.paymode.AmountListener;
import com.baidu.platformsdk.pay.channel.paymode.PayModel;
import com.baidu.platformsdk.pay.model.PayResultCodes;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.PayActivity;
import com.baidu.platformsdk.wxpay.PayCallback;
import com.baidu.platformsdk.wxpay.VersionInfo;
import com.baidu.platformsdk.wxpay.plugin.PluginInstaller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weixin pay
 */
public class WeixinWalletChannel extends NamedChannelFlow {

    /**
     * Created in runPayment before requestWxPay is called. It provides the app context, the
     * loading UI, and the activity through manager.
     */
    PayModel payModel;
    /**
     * Overwritten on every order reply, including error statuses, so that the install prompt can
     * read upgradeUrl and upgradeVersion.
     */
    WeixinOrderResult orderResult;

    public WeixinWalletChannel() {
        super("WeixinWallet");
    }

    @Override
    public void runPayment() {
        LogStore.getInstance(context.activity).record("pay_wechat");
        payModel = new PayModel(context);
        // Bean payments skip the picker and request the order right after applyAmount.
        if (payInfo.isBeanPay) {
            Logger.logEntry();
            applyAmount();
            requestWxPay();
            return;
        }
        Logger.logEntry();
        Logger.logEntry();
        payModel.listener = new AmountListener() {
            @Override
            public void onAmountSelected(long amount) {
                PerformanceTagManager.enqueue(payModel.getAppContext(), PerformanceTag.create(56));
                // Total and channel price both take the chosen amount in cents.
                payInfo.totalPriceCent = amount;
                payInfo.channelPayCent = amount;
                Logger.logEntry();
                requestWxPay();
            }
        };
        payModel.setAmounts(selectedChannel.amounts, selectedChannel.startTime,
                selectedChannel.expireTime);
        payModel.payInfo = payInfo;
        payModel.remark = channelGroup.remark;
        // The picker replaces the current view, and the order is requested only from its listener.
        context.replace(payModel, null);
    }

    void requestWxPay() {
        Context appContext = payModel.getAppContext();
        // If the plugin installer reports a WeChat version of 0, the flow stops here with a toast,
        // before any loading tips or request.
        if (PluginInstaller.getVersionInfo(appContext).wechatVersion == 0) {// WeChat pay not supported
            Toast.makeText(appContext, appContext.getString
                            (ResourceUtil.getResourceId(appContext, "bdp_plugin_wx_not_support", "string")),
                    Toast.LENGTH_LONG).show();
            return;
        }
        payModel.showLoadingTips();
        PayTextStyler.logPayInfo(getClass(), payInfo);
        // The version info is read again and kept final for the callback. The callback uses
        // rawPluginVersion to choose between update and install wording.
        final VersionInfo info = PluginInstaller.getVersionInfo(payModel.getAppContext());
        // startJPay gets the three versions as decimal strings and returns whether the request was
        // sent. The callback below handles the reply.
        boolean requesting = PayHelper.startJPay(payModel.getAppContext(), selectedChannel,
                payLimits, payOptions, payCallbacks, payInfo, info.pluginVersion + "",
                info.rawPluginVersion + "", info.wechatVersion + "", new ICallback() {
                    @Override
                    public void onCallback(int status, String msg, Object data) {
                        WeixinOrderResult result = (WeixinOrderResult) data;
                        Logger.logEntry();
                        payModel.hideLoading();
                        // Saved before the status check so the error branches can still read the
                        // reply.
                        orderResult = result;
                        if (status == 0) {
                            // Only an isH5 that is explicitly true takes the H5 path. A null or
                            // false value uses the native pay activity.
                            if (orderResult != null && Boolean.TRUE.equals(orderResult.isH5)) {
                                Logger.logEntry();
                                if (orderResult != null &&
                                        !TextUtils.isEmpty(orderResult.parameter)) {
                                    String parameterJson = orderResult.parameter;
                                    try {
                                        Activity activity = payModel.manager.activity;
                                        // The parameter must be a JSON object with a url string.
                                        // If parsing fails, the exception is printed and no result
                                        // is reported.
                                        JSONObject json = new JSONObject(parameterJson);
                                        String url = json.getString("url");
                                        // H5PayDialog reports 0 for completed and 2 for not
                                        // completed, which toPayStatus turns into success and
                                        // fail.
                                        H5PayDialog dialog = new H5PayDialog(activity, url,
                                                new PayCallback() {
                                                    @Override
                                                    public void onResult(int status, String msg) {
                                                        startPayment(WeixinWalletChannel.toPayStatus(status), msg,
                                                                orderResult == null ? "" : orderResult.cashOrderSerial);
                                                    }
                                                });
                                        dialog.show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty parameter cannot be paid, so the order is reported
                                    // as failed at once.
                                    startPayment(PayResultStatus.fail, null,
                                            orderResult == null ? "" : orderResult.cashOrderSerial);
                                }
                            } else {
                                Logger.logEntry();
                                if (orderResult != null &&
                                        !TextUtils.isEmpty(orderResult.parameter)) {
                                    // PayActivity receives the raw parameter string, and
                                    // toPayStatus maps the status it reports.
                                    PayActivity.pay(payModel.manager.activity,
                                            orderResult.parameter,
                                            new PayCallback() {
                                                @Override
                                                public void onResult(int status, String msg) {
                                                    startPayment(WeixinWalletChannel.toPayStatus(status),
                                                            msg, orderResult == null ? "" : orderResult.cashOrderSerial);
                                                }
                                            });
                                } else {
                                    startPayment(PayResultStatus.fail, null,
                                            orderResult == null ? "" : orderResult.cashOrderSerial);
                                }
                            }
                            return;
                        }
                        if (status == 386101) { // WeChat app must be installed or updated
                            Context ctx = payModel.getAppContext();
                            String content;
                            String btnText;
                            // A positive raw plugin version chooses the update wording; zero or
                            // less chooses the not-installed wording.
                            if (info.rawPluginVersion > 0) {
                                content = ResourceUtils.getStringResource(ctx,
                                        "bdp_paycenter_weixin_app_need_update");
                                btnText = ResourceUtils.getStringResource(ctx,
                                        "bdp_paycenter_weixin_app_update");
                            } else {
                                content = ResourceUtils.getStringResource(ctx,
                                        "bdp_paycenter_weixin_app_not_installed");
                                btnText = ResourceUtils.getStringResource(ctx,
                                        "bdp_paycenter_weixin_app_install");
                            }
                            final ConfirmDialog dialog = new ConfirmDialog(payModel.manager.activity);
                            LogStore.getInstance(context.activity).record("pay_wechat_install");
                            // Button A closes the prompt and, except for bean payments, goes back
                            // to the previous page without reporting a result.
                            dialog.setButtonA(ResourceUtils.getStringResource(ctx,
                                            "bdp_paycenter_weixin_pay_by_others"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            if (!payInfo.isBeanPay) {
                                                payModel.manager.goBack();
                                            }
                                            LogStore.getInstance(context.activity).record("pay_wechat_install_cancel");
                                        }
                                    }, ConfirmDialog.ButtonType.notSuggestion)
                                    .setButtonB(btnText,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // If either permission check fails, the prompt stays
                                                    // open and nothing else happens, so the user can
                                                    // press the button again.
                                                    if (!PermissionUtils.checkApkInstallPermission(context.activity)) {
                                                        return;
                                                    }
                                                    if (!PermissionUtils.checkWritePermission(context.activity)) {
                                                        return;
                                                    }
                                                    dialog.dismiss();
                                                    Logger.logEntry();
                                                    // Without an upgrade URL there is nothing to
                                                    // install, so the payment is reported as failed.
                                                    if (orderResult != null && !TextUtils.isEmpty(orderResult.upgradeUrl)) {
                                                        payModel.showLoading((String) null);
                                                        // The installer callback only removes the loading;
                                                        // it reports no payment result.
                                                        PluginInstaller.installAndPay(payModel.getAppContext(),
                                                                orderResult.upgradeVersion,
                                                                orderResult.upgradeUrl,
                                                                new PayCallback() {
                                                                    @Override
                                                                    public void onResult(int status, String msg) {
                                                                        payModel.hideLoadingOnUi();
                                                                    }
                                                                });
                                                    } else {
                                                        startPayment(PayResultStatus.fail, null,
                                                                orderResult == null ? "" : orderResult.cashOrderSerial);
                                                    }
                                                    LogStore.getInstance(context.activity).record("pay_wechat_install_begin");
                                                }
                                            }).setContent(content);
                            dialog.show();
                            PerformanceTagManager.enqueue(payModel.getAppContext(),
                                    PerformanceTag.create(214)
                                            .setSuccess(false));
                        } else if (status
                                == 386102) {
                            // Code 386102 shows the server message and, for non-bean payments,
                            // goes back a page without reporting a result.
                            ToastUtil.show(payModel.getAppContext(), msg);
                            if (!payInfo.isBeanPay) {
                                payModel.manager.goBack();
                            }
                            PerformanceTagManager.enqueue(payModel.getAppContext(),
                                    PerformanceTag.create(214)
                                            .setSuccess(false));
                        } else if (PayResultCodes.isSuccessCode(status)) {
                            startPayment(PayResultStatus.fail, msg,
                                    orderResult == null ? "" : orderResult.cashOrderSerial);
                        } else {
                            PayTextStyler.showStringToast(payModel.getAppContext(),
                                    "bdp_paycenter_tip_payment_network_error");
                            PerformanceTagManager.enqueue(payModel.getAppContext(),
                                    PerformanceTag.create(214)
                                            .setSuccess(false));
                        }
                    }
                });
        // Tag 213 is queued as a success whenever the request is sent. Failed replies queue tag
        // 214 with success false.
        if (!requesting) {
            payModel.hideLoading();
            PayTextStyler.showStringToast(payModel.getAppContext(),
                    "bdp_paycenter_tips_request_fali");
        } else {
            PerformanceTagManager.enqueue(payModel.getAppContext(),
                    PerformanceTag.create(213)
                            .setSuccess(true));
        }
    }

    /**
     * Maps a PayCallback status to a result: 0 gives success, 2 gives fail, 3 gives cancel, and
     * any other value gives submit, so 1 gives submit.
     */
    protected static PayResultStatus toPayStatus(int status) {
        switch (status) {
            case 0:
                return PayResultStatus.success;
            case 2:
                return PayResultStatus.fail;
            case 3:
                return PayResultStatus.cancel;
            default:
                return PayResultStatus.submit;
        }
    }
}
