/*
 * Loads a Weixin H5 payment page in a dialog that is almost invisible, then asks the user whether
 * the payment finished. The dialog's view is a WebView that loads the given URL with a Referer
 * header. After show, the window is shrunk and a confirm dialog appears one second later. Either
 * button, or cancelling the confirm dialog, is reported to the PayCallback as 0 for done or 2 for
 * not done, and this dialog is then dismissed if it is still showing.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.baidu.platformsdk.utils.WebViewSetup;
import com.baidu.platformsdk.widget.BaseDialog;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.PayCallback;

import java.util.HashMap;
import java.util.Map;

public final class H5PayDialog extends BaseDialog {
    /**
     * Must be non-null, because notifyResult calls it without checking.
     */
    PayCallback callback;
    String url;

    public H5PayDialog(Context context, String url, PayCallback callback) {
        super(context);
        this.url = url;
        this.callback = callback;
    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        WebView wv = new WebView(context);
        // An empty or null URL gives no content view.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Sent as the Referer header on the first load of the page.
        String referer = "http://referer.example ";
        // This cast requires that the dialog was built with an Activity context, as
        // WeixinWalletChannel does.
        WebViewSetup.setupWebView((Activity) context, wv);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", referer);
        wv.loadUrl(url, extraHeaders);
        return wv;
    }

    @Override
    public void show() {
        super.show();
        try {
            // Shrinking the window to 1x1 keeps the page loading while the dialog stays
            // practically invisible. If this fails, the error is only printed.
            getWindow().setLayout(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ask the user to confirm the payment result after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper 1000 ms after show, and builds the confirm dialog from
                // this dialog's context.
                final ConfirmDialog dlg = new ConfirmDialog(getContext());
                dlg.setContent("请确认支付完成情况");
                dlg.setButtonB("支付完成",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // WeixinWalletChannel.toPayStatus turns status 0 into success and
                                // status 2 into fail.
                                notifyResult(0, "支付成功");
                                dlg.dismiss();
                            }
                        });
                dlg.setButtonA("支付未完成",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                notifyResult(2, "支付未完成");
                                dlg.dismiss();
                            }
                        }, ConfirmDialog.ButtonType.notSuggestion);
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Backing out of the confirm dialog counts the same as choosing not
                        // completed.
                        notifyResult(2, "支付未完成");
                    }
                });
                dlg.show();
            }
        }, 1000);
    }

    /**
     * Calls the callback first, then dismisses this dialog only if it is still showing, so a call
     * after the dialog has closed skips the dismiss.
     */
    public void notifyResult(int status, String msg) {
        callback.onResult(status, msg);
        if (isShowing()) {
            dismiss();
        }
    }
}
