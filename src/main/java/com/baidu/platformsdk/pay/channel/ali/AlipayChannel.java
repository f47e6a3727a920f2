/*
 * Runs an Alipay payment for an order string and reports the outcome through a PayCallback.
 * startPay checks the order and posts a paying notice. A worker thread then calls PayTask.pay,
 * which blocks until the payment ends, and hands its raw result string to the handler. The handler
 * fires the callback's event, parses the resultStatus and memo fields out of that string and maps
 * them to a PayResultStatus. The constructor is private, so each instance serves one payment
 * started through startPay.
 */
package com.baidu.platformsdk.pay.channel.ali;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.channel.paymode.PayCallback;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.utils.Logger;

@SuppressLint("HandlerLeak")
public final class AlipayChannel {
	
	Activity activity;
	String orderInfo;
	PayCallback<String> callback;
	
	/**
	 * Created during construction, so it delivers to the looper of the thread running startPay;
	 * that thread needs a looper or the Handler constructor throws.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	try {
        		callback.postEvent();
				String result = (String) msg.obj;
				switch (msg.what) {
				case 1:
				    try {
				    	Logger.trace();
						// Takes the text between "resultStatus={" and "};memo=". For example,
						// "resultStatus={9000};memo={ok}" gives start 0+14 and end 18, so "9000".
						String tradeStatus = result.substring(
						        result.indexOf("resultStatus=")
						                + "resultStatus={".length(),
						        result.indexOf("};memo="));
						
						Logger.debug("Alipay trade status", tradeStatus);
						// Code 9000 maps to success, 8000 to submit, 6001 to cancel, and any other
						// code to fail.
						if (tradeStatus.equals("9000")) {
						    callback.postResult(PayResultStatus.success, activity.getResources().getString(
						            ResourceUtil.getResourceId(activity, "bdp_passport_pay", "string")));
						    break;
						}
						if(tradeStatus.equals("8000")){
                            callback.postResult(PayResultStatus.submit, activity.getResources().getString(
                                    ResourceUtil.getResourceId(activity, "bdp_passport_pay_submit", "string")));
                            break;
                        }
						if ( tradeStatus.equals("6001") ) {
							String cancelMemo = null;
    						try {
    						    // Reads the braced value after "memo=", so "memo={ok}" gives "ok";
    						    // if that lookup throws, the memo stays null.
    						    int origin = result.indexOf( "{", result.indexOf("memo=") );
    						    cancelMemo = result.substring( origin + 1,result.indexOf("}", origin) );
    						} catch(Exception e){
    	                        
    	                    }
							callback.postResult(PayResultStatus.cancel, cancelMemo);
							break;
						}
						String failMemo= null;
						try {
						    int origin = result.indexOf( "{", result.indexOf("memo=") );
						    failMemo = result.substring( origin + 1,result.indexOf("}", origin) );
						} catch(Exception e){
	                        
	                    }
						callback.postResult(PayResultStatus.fail, failMemo);
						break;
					} catch (Exception e) {
						e.printStackTrace();
						// A parse that throws, such as on a null result, is reported as submit
						// with no message, not as fail.
						callback.postResult(PayResultStatus.submit, null);
					}
					break;
					
					// Sent by the worker thread when PayTask.pay throws.
					case 5:
					callback.postResult(PayResultStatus.fail, null);
					break;
				
					default:
					callback.postResult(PayResultStatus.submit, null);
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	
	private AlipayChannel(Activity activity, String orderInfo, PayCallback<String> callback){
		this.activity = activity;
		this.orderInfo = orderInfo;
		this.callback = callback;
		
	}
	
	/**
	 * The static lock covers only this setup; the payment itself runs on the new thread after the
	 * method returns, so the lock does not keep two payments apart.
	 */
	public synchronized static void startPay(Activity activity, String payInfo, PayCallback<String> callback) {
	    if (TextUtils.isEmpty(payInfo)) {
            callback.postResult(PayResultStatus.fail, activity.getResources()
                    .getString(ResourceUtil.getResourceId(activity, "bdp_null_orderinfo", "string")));
            return;
	    }
		AlipayChannel alipay = new AlipayChannel(activity, payInfo, callback);
		if ( TextUtils.isEmpty(alipay.orderInfo) ) {
			alipay.callback.postResult(PayResultStatus.fail, alipay.activity.getResources()
			        .getString(ResourceUtil.getResourceId(alipay.activity, "bdp_null_orderinfo", "string")));
			return;
		}
		// With a null callback no payment thread is started and nothing is reported.
		if (null != alipay.callback) {
			alipay.callback.postText(alipay.activity.getResources().getString(
		            ResourceUtil.getResourceId(alipay.activity, "bdp_payment_process_paying", "string")));
			new Thread() {
				@Override
				public void run() {
	                try {
    					// 构造PayTask 对象
    					PayTask payTask = new PayTask(alipay.activity);
    					String result = payTask.pay(alipay.orderInfo, true);
    					
    					// 异步通知消息队列
    					Message msg = new Message();
    					msg.what = 1;
    					msg.obj = result;
                        alipay.handler.sendMessage(msg);
	                } catch (Exception e) {
	                    alipay.handler.sendEmptyMessage(5);
	                }
				}

			}.start();
		}
	}
	
}
