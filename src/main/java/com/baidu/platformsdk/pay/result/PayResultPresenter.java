/*
 * Checks a payment's final state after the pay channel returns and reports it to the host.
 * startChecking records a provisional submitted result and hands off to the nested
 * PayResultPoller, a Handler that queries the cash order's status, retrying with doubling delays
 * until the order settles or the time budget runs out. The poller's finish maps the status to a
 * result code, writes analytics events on success, shows PayResultDialog and hides the loading
 * dialog. The presenter's status, submitText and timeoutMillis fields, shared with the poller,
 * steer those decisions. showSubmitDialog is a separate path that skips querying and shows the
 * submitted state at once.
 */
package com.baidu.platformsdk.pay.result;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.SafeCallback;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.PayFlow;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.order.OrderStatusRequest;
import com.baidu.platformsdk.pay.order.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.widget.LoadingDialog;

public final class PayResultPresenter {

	/**
	 * Status already known from the pay channel; fail, cancel and notSupport override whatever the
	 * query returns when finish runs.
	 */
	PayResultStatus status;
	ControllerManager host;
	String submitText;
	
	private PayDetail orderInfo;
	/**
	 * Polling budget in milliseconds; capped at 180 seconds by the constructors and replaced with
	 * 3000 by startChecking for the short check.
	 */
	long timeoutMillis;
	
	private PayResultPoller handler;
	private PayChannel channel;
	private PayFlow flow;
	/**
	 * Only read for AliPay successes, where 1 and 0 pick different log events; the first
	 * constructor leaves it at 0.
	 */
	private int payType;
	
	LoadingDialog loadingDialog;
	
	public PayResultPresenter(PayFlow flow, 
							  ControllerManager host, 
							  PayResultStatus status, 
							  PayDetail orderInfo, 
							  PayChannel channel, 
							  int timeout, 
							  String submitText, 
							  String cashOrderSerial) {
		this.host = host;
		this.status = status;
		this.orderInfo = orderInfo;
		// Example: a timeout of 300 becomes 180 and yields 180000 ms, which also keeps the int
		// multiplication small.
		if( timeout > 180 ) {
			timeout = 180;
		}
		this.timeoutMillis = timeout * 1000;
		this.submitText = submitText;
		this.channel = channel;
		this.handler = new PayResultPoller(this, cashOrderSerial);

		loadingDialog = new LoadingDialog(host.activity);
		this.flow = flow;
	}

	public PayResultPresenter(PayFlow flow,
							  ControllerManager host,
							  PayResultStatus status,
							  PayDetail orderInfo,
							  PayChannel channel,
							  int timeout,
							  String submitText,
							  String cashOrderSerial,
							  int payType) {
		this.host = host;
		this.status = status;
		this.orderInfo = orderInfo;
		if( timeout > 180 ) {
			timeout = 180;
		}
		this.timeoutMillis = timeout * 1000;
		this.submitText = submitText;
		this.channel = channel;
		this.handler = new PayResultPoller(this, cashOrderSerial);

		loadingDialog = new LoadingDialog(host.activity);
		this.flow = flow;
		this.payType = payType;
	}
	
	/**
	 * Both branches first publish the provisional -3003 result through notifySubmitting, so the
	 * host holds a result before the first query answers.
	 */
	public void startChecking() {
		// 已判定为失败、取消的状态，或者为特意设定不查询时，只短暂查询并以原状态为准
		if( timeoutMillis == 0
		 || status == PayResultStatus.fail
		 || status == PayResultStatus.cancel
		 || status == PayResultStatus.notSupport ) {
			
			notifySubmitting();
			// With the 2 s first retry, a still-pending order is queried roughly at 0, 2 and 3 s
			// before the window closes; pendingStatus then makes the channel's own status the
			// time-out outcome instead of submit.
			timeoutMillis = 3000;
			handler.pendingStatus = status;
			handler.startPolling();
		}
		else {
			notifySubmitting();
			handler.startPolling();
		}
	}

	/**
	 * Shows the submitted state without querying, falling back to a default string when submitText
	 * is empty, and records -3003 with the same text.
	 */
	public void showSubmitDialog() {
		if(TextUtils.isEmpty(submitText)) {
			submitText = host.activity.getString(ResourceUtil.getResourceId(host.activity,"bdp_passport_pay_submit","string"));
		}
        Spannable desc = new SpannableString(submitText);

        new PayResultDialog(host.activity, PayResultStatus.submit, desc, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	host.finish();
            }
        }).show();

		// The order info is read from the hosting activity's launch intent under the key order and
		// is null if that extra is absent.
		PayOrderInfo order = host.activity.getIntent().getParcelableExtra("order");
		host.setResult(-3003, submitText, order);
	}

	/**
	 * Uses the same fallback text as showSubmitDialog but shows no dialog.
	 */
	private void notifySubmitting() {
		PayOrderInfo order = host.activity.getIntent().getParcelableExtra("order");
		
		String txt = submitText;
		if(TextUtils.isEmpty(txt)) {
			txt = host.activity.getString(ResourceUtil.getResourceId(host.activity,"bdp_passport_pay_submit","string"));
		}
		host.setResult(-3003, txt, order);
	}
	
	/**
	 * Each message starts one order-status query; its callback either schedules the next message
	 * or ends the check through finish.
	 */
	final static class PayResultPoller extends Handler {

		private long startTime;
		private PayResultPresenter presenter;
		/**
		 * Delay before the next query, doubled after each pending answer and reset to 2000 by
		 * startPolling.
		 */
		private long retryDelayMillis = 2000;
		/**
		 * When set, a time-out ends with this status and the presenter's submitText instead of
		 * submit.
		 */
		public PayResultStatus pendingStatus;
		private String cashOrderSerial;
		
		public PayResultPoller(PayResultPresenter presenter, String cashOrderSerial) {
			this.presenter = presenter;
			this.cashOrderSerial = cashOrderSerial;
		}

        @Override
        public void handleMessage(Message message) {

        	SafeCallback callback = SafeCallback.wrap(new ICallback() {
        		@Override
        		public void onCallback(int resultCode, String result, Object payload) {
        			PayOrder order = (PayOrder)payload;

					// A failed request or a missing order ends the check as submitted, since the
					// real outcome is unknown.
					if (resultCode != 0 || order == null) {

						finish(PayResultStatus.submit, null, null);
        				return;
        			}
        			
    				if( order.status == 0 ) {
        				// Time left is measured from startPolling with the monotonic elapsed-time
        				// clock, so wall-clock changes do not affect it.
        				long leftMillis = presenter.timeoutMillis - (SystemClock.elapsedRealtime() - startTime);
        				PayResultPoller.this.getClass().getSimpleName();
        				Logger.d();
        				
            			if( leftMillis <= 0 ) {
            				if (pendingStatus != null) {
            					finish(pendingStatus, presenter.submitText, null);
                            }
            				else {
                				finish(PayResultStatus.submit, null, order.remark);
                			}
            			}
            			else {
            				// Example with a 10 s budget and fast answers: queries run at about 0,
            				// 2, 6 and 10 s, the last delay cut from 8 s to the 4 s left.
            				sendEmptyMessageDelayed(0, leftMillis > retryDelayMillis ? retryDelayMillis : leftMillis);
            				retryDelayMillis *= 2;
            			}
            		}
                    else {
                		// Status 1 is success, with statusMsg as description and remark as bonus;
                		// any other non-zero status is failure.
                		if( order.status == 1 ) {
                			finish(PayResultStatus.success, order.statusMsg, order.remark);
                		}
                		else {
                			finish(PayResultStatus.fail, order.statusMsg, null);
                		}
                	}
        		}
        	});

        	Activity act = presenter.host.activity;
        	
        	boolean queried;
        	// Without a logged-in user no query is made and the check ends at once as submitted.
        	if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
        		queried = false;
        	}
        	else {
            	OrderStatusRequest request = OrderStatusRequest.createCashOrderQuery(
            			act, LoginSession.InstanceHolder.instance.getAccessToken(), cashOrderSerial);
            	RequestExecutor executor = RequestExecutor.create();
            	executor.execute(request, MainThreadCallback.wrap(callback));
            	queried = true;
        	}

        	if (!queried) {
            	finish(PayResultStatus.submit, null, null);
        	}
        	else {
        		presenter.host.callbacks.add(callback);
        	}
        }

        public void startPolling() {
        	presenter.loadingDialog.loadStatusShow(ResourceUtil.getResourceId(presenter.host.activity, 
        		"bdp_dialog_loading_pay_result", "string"));

        	// Resetting the backoff and start time gives each call a fresh budget.
        	retryDelayMillis = 2000;
        	startTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }

        /**
         * Decides the final status and text, shows the result dialog, reports the result code to
         * the host and hides the loading dialog.
         */
        private void finish(PayResultStatus status, String desc, String bonus) {
            Context context = presenter.host.activity;

            // 已判定为失败、取消的状态时，以该状态为准
            if( presenter.status == PayResultStatus.fail
             || presenter.status == PayResultStatus.cancel 
             || presenter.status == PayResultStatus.notSupport ) {

                // The channel's own failure verdict wins over the query; the description becomes
                // submitText, which falls back to the fail string below when empty.
                status = presenter.status;
                desc = presenter.submitText;
            }

            int errCode;
            Spannable descSpannable;
            // Result codes: 0 for success, -3002 for fail, cancel and notSupport, and -3003
            // otherwise, which here means submit.
            switch (status) {
                case success:
                	errCode = 0;
                	// Analytics events are written only when a channel is known; the general
                	// pay_success event is recorded before the channel-specific one.
                	if( presenter.channel != null ) {
                		LogStore.getInstance(presenter.host.activity).record("pay_success");
                		if( "AliPay".equals(presenter.channel.code) ) {
                			 if( presenter.payType == 1 ) {
                				 LogStore.getInstance(presenter.host.activity).record("pay_alipayfast_success");
                			 }else if( presenter.payType == 0 ) {
                				 LogStore.getInstance(presenter.host.activity).record("pay_alipayquick_success");
                			 }
                		}
                		else if( "WeixinWallet".equals(presenter.channel.code) ) {
                			LogStore.getInstance(presenter.host.activity).record("pay_wechat_success");
                		}
                		else if( "BaiduBeanPay".equals(presenter.channel.code) ) {
                			LogStore.getInstance(presenter.host.activity).record("pay_baidu_coin_success");
                		}
                		else if( "VoucherPay".equals(presenter.channel.code) ) {
                			LogStore.getInstance(presenter.host.activity).record("pay_voucher_success");
                		}
                		
                		// These two extra events depend only on whether the two flow fields are
                		// set.
                		if( presenter.flow != null ) {
                			if( presenter.flow.payCallbacks != null ) {
                				LogStore.getInstance(presenter.host.activity).record("pay_voucher");
                			}
                			if( presenter.flow.payLimits != null ) {
                				LogStore.getInstance(presenter.host.activity).record("pay_baidu_coin");
                			}

                		}
                	}

                    if(TextUtils.isEmpty(desc)) {
						desc = presenter.host.activity.getString(
								ResourceUtil.getResourceId(presenter.host.activity, "bdp_passport_pay", "string"));
					}
                    // The subtitle serves as the amount: with 6.00, the tip string is formatted
                    // with it, followed by a comma and desc, and the first occurrence of 6.00 in
                    // the result is colored orange.
                    String amountStr = presenter.orderInfo.subtitle;
                    if( !TextUtils.isEmpty(amountStr) ) {
                    	String payedDesc = presenter.host.activity.getString(ResourceUtil.getResourceId(
                    			presenter.host.activity, "bdp_paycenter_pay_result_notify_success_tip", "string"), 
                    			amountStr);
                    	payedDesc += ", ";
                    	payedDesc += desc;
                    	int start = payedDesc.indexOf(amountStr);
                    	descSpannable = new SpannableString(payedDesc);
                    	// If the formatted tip does not contain the amount text, indexOf returns
                    	// -1 and the text stays uncolored.
                    	if( start != -1 ) {
                    		descSpannable.setSpan(new ForegroundColorSpan(
                    				context.getResources().getColor(ResourceUtil.getResourceId(context, "bdp_orange", "color"))), 
                    				start, start+amountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    	}
                    }
                    else {
                    	descSpannable = new SpannableString(desc);
                    }
                    break;

                case fail:
                case cancel:
                case notSupport:
                	errCode = -3002;
                    if(TextUtils.isEmpty(desc)) {
						desc = presenter.host.activity.getString(
								ResourceUtil.getResourceId(presenter.host.activity, "bdp_passport_pay_fail", "string"));
					}
                    descSpannable = new SpannableString(desc);
                    break;

                default:
                	errCode = -3003;
                    if(TextUtils.isEmpty(desc)) {
						desc = presenter.host.activity.getString(
								ResourceUtil.getResourceId(presenter.host.activity, "bdp_passport_pay_submit", "string"));
					}
                    descSpannable = new SpannableString(desc);
                    break;
            }

            // The dialog's back button finishes the host.
            new PayResultDialog(presenter.host.activity, status, descSpannable, bonus, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	presenter.host.finish();
                }
            }).show();
            
			PayOrderInfo order = presenter.host.activity.getIntent().getParcelableExtra("order");
			// desc is the plain text, not the spannable, so the host gets the description without
			// the amount prefix built for success.
			presenter.host.setResult(errCode, desc, order);

			// The loading dialog shown by startPolling is hidden only here, and every path that
			// stops polling goes through finish.
			presenter.loadingDialog.loadStatusHide();
        }
    }
}
