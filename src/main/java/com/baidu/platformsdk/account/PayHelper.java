/*
 * Static entry points for payment calls, built on the session singleton in LoginSession. Most
 * methods first read the logged-in user and return false when there is none, without sending
 * anything or touching the callback; several also refuse guests. Otherwise they build one request,
 * attach the caller's ActionList and LabelValue (and, in most of them, the PayVersion) to pay
 * requests, and hand it to a new RequestExecutor with the callback wrapped by MainThreadCallback.
 * A true return only says the request was sent; the outcome arrives later through the callback.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.MainThreadCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.AnnouncementLoader;
import com.baidu.platformsdk.login.IntervalCallback;
import com.baidu.platformsdk.login.IntervalCheckCallback;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.pay.channel.PayChannelItem;
import com.baidu.platformsdk.pay.channel.qqwallet.QQOrder;
import com.baidu.platformsdk.pay.channel.qqwallet.QQOrderRequest;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderRequest;
import com.baidu.platformsdk.pay.channel.weixin.WeixinOrderResult;
import com.baidu.platformsdk.pay.model.ActionList;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayAccount;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.PayVersion;
import com.baidu.platformsdk.pay.order.AccountBalanceRequest;
import com.baidu.platformsdk.pay.order.AccountPayRequest;
import com.baidu.platformsdk.pay.order.CashOrderResult;
import com.baidu.platformsdk.pay.order.CashPayInfo;
import com.baidu.platformsdk.pay.order.PayPasswordRequest;
import com.baidu.platformsdk.pay.model.PriceInfo;
import com.baidu.platformsdk.pay.order.ActivityRequest;
import com.baidu.platformsdk.pay.order.ActivityResponse;
import com.baidu.platformsdk.pay.order.CashPayRequest;
import com.baidu.platformsdk.pay.order.CashPayResult;
import com.baidu.platformsdk.pay.order.ChannelConfig;
import com.baidu.platformsdk.pay.order.JumpUrlPayRequest;
import com.baidu.platformsdk.pay.order.JumpUrlResult;
import com.baidu.platformsdk.pay.order.OrderDetail;
import com.baidu.platformsdk.pay.order.PayInfoPair;
import com.baidu.platformsdk.pay.order.PayInfoRequest;
import com.baidu.platformsdk.pay.order.PayParameterRequest;
import com.baidu.platformsdk.pay.order.PayParameterResult;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.pay.order.PayStatusRequest;
import com.baidu.platformsdk.pay.order.PayStatusResult;

import java.util.List;

/**
 * 支付相关请求的入口
 */
public final class PayHelper {

	/**
	 * 当前登录用户的支付账户, 未登录时返回null
	 */
	public static PayAccount currentSession() {
		// Read once into a local so that the null check and fromResponse act on the same user
		// object.
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return null;
		}
		PayAccount attr = PayAccount.fromResponse(loginUser);
		return attr;
	}

	/**
	 * 加载公告信息
	 * @param context
	 * @param callback
	 */
	public static void loadAnnouncements(Context context, ICallback<List<PayInfoPair>> callback) {
		AnnouncementLoader loader = new AnnouncementLoader();
		// Only the application context is passed on, so the announcement chain never holds the
		// caller's Activity.
		context = context.getApplicationContext();
		MainThreadCallback<List<PayInfoPair>> mainThreadCallback = MainThreadCallback.wrap(callback);
		// The callbacks nest inward: the main-thread wrapper goes into IntervalCheckCallback, that
		// goes into IntervalCallback, and that is handed to the version task, with every layer
		// sharing the same loader.
		IntervalCheckCallback intervalCheckCallback = new IntervalCheckCallback(loader, context, mainThreadCallback);
		AnnouncementLoader.BasicVersionTask checkTask = loader.new BasicVersionTask(context, "AnnounceTimeInterval",
				new IntervalCallback(loader, intervalCheckCallback));
		// Nothing is returned to the caller; the PayInfoPair list can reach it only through
		// callback.
		TaskRunner runner = new TaskRunner(context, checkTask);
		runner.start();
	}

	/**
	 * 游客或未登录时返回false
	 */
	public static boolean queryInfo(Context context, ICallback<ActivityResponse> callback) {
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return false;
		}
		// Guests are refused like logged-out users, and in both cases the callback is never
		// invoked.
		if (loginUser.guest) {
			return false;
		}
		// The access token comes from the same session singleton, read separately from the user
		// above.
		ActivityRequest request = ActivityRequest.create(context, LoginSession.InstanceHolder.instance.getAccessToken());
		RequestExecutor executor = RequestExecutor.create();
		executor.execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param detail
	 * @param callback
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean submitOrder(Context context, PayDetail detail, final ICallback<ChannelConfig> callback) {
		// Only a missing user is refused here; a guest may still submit.
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		AccountBalanceRequest request = AccountBalanceRequest.createCashBalance(context, LoginSession.InstanceHolder.instance
				.getAccessToken(), detail.totalPriceCent);
		request.purchaseFlag = detail.iconUrl;
		// The result is adapted in an anonymous callback: data is cast to ChannelConfig, and the
		// main-thread wrapper is created only when the response arrives. A null data passes the
		// cast unchanged.
		RequestExecutor.create().execute(request, new ICallback<Object>() {

			@Override
			public void onCallback(int code, String msg, Object data) {
				MainThreadCallback.wrap(callback).onCallback(code, msg, (ChannelConfig) data);
			}
		});
		return true;
	}

	/**
	 * @param context
	 * @param chl PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param detail PayDetail
	 * @param callback ICallback<PayParameterResult>
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startPay(Context context, PayChannelItem<?> chl, PayVersion version,
			LabelValue labelValue, ActionList actionList, PayDetail detail, ICallback<PayParameterResult> callback) {
		// A guest passes this check; only a missing user stops the call.
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		PayRequest request = PayParameterRequest.create(context, chl, detail);
		// The three extras are set after the factory call and before execute, and every start
		// method below follows this same order.
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param item PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail
	 * @param callback
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startWalletPay(Context context, PayChannelItem<?> item, PayVersion version,
			LabelValue labelValue, ActionList actionList, PayDetail detail, ICallback<OrderDetail> callback) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		// Same flow as startPay, but the request comes from PayInfoRequest and the callback
		// receives an OrderDetail.
		PayRequest request = PayInfoRequest.createPayInfoRequest(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param item PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail
	 * @param callback
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startCardPay(Context context, PayChannelItem<?> item, PayVersion version, LabelValue labelValue,
			ActionList actionList, PayDetail detail, ICallback<PayStatusResult> callback) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		// Same flow again with PayStatusRequest; the callback receives a PayStatusResult, and
		// guests are allowed.
		PayRequest request = PayStatusRequest.create(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param item PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail
	 * @param callback
	 * @return 游客或未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startCashierPay(Context context, PayChannelItem<?> item,
			PayVersion version,
			LabelValue labelValue,
			ActionList actionList,
			PayDetail detail,
			ICallback<JumpUrlResult> callback) {
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return false;
		}
		// Guests are refused here, unlike in startPay, startWalletPay and startCardPay.
		if (loginUser.guest) {
			return false;
		}
		// Built by JumpUrlPayRequest; the callback receives a JumpUrlResult.
		PayRequest request = JumpUrlPayRequest.createJumpUrlRequest(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param item PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail
	 * @param callback
	 * @return 游客或未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startBankPay(Context context, PayChannelItem<?> item, PayVersion version,
											  LabelValue labelValue, ActionList actionList, PayDetail detail,
											  ICallback<CashPayResult> callback) {
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return false;
		}
		if (loginUser.guest) {
			return false;
		}
		// Built by CashPayRequest, with the same guest refusal as startCashierPay; the callback
		// receives a CashPayResult.
		PayRequest request = CashPayRequest.create(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * QQ钱包支付
	 * @param context
	 * @param item PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail
	 * @param callback
	 * @return 游客或未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startQqWalletPay(Context context, PayChannelItem<?> item, PayVersion version,
												  LabelValue labelValue, ActionList actionList, PayDetail detail,
												  ICallback<QQOrder> callback) {
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		if (loginUser == null) {
			return false;
		}
		// Guests are refused, matching startCashierPay and startBankPay.
		if (loginUser.guest) {
			return false;
		}
		PayRequest request = QQOrderRequest.create(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * @param context
	 * @param chl PayChannelItem
	 * @param version PayVersion
	 * @param labelValue LabelValue
	 * @param actionList
	 * @param detail 交易对象
	 * @param sdkVersion
	 * @param TINKER_ID
	 * @param patchInfo
	 * @param callback 回调接口
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean startJPay(Context context, PayChannelItem<?> chl, PayVersion version,
			LabelValue labelValue, ActionList actionList, PayDetail detail,
			String sdkVersion, String TINKER_ID, String patchInfo,
			ICallback<WeixinOrderResult> callback) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		// The three extra strings go to the factory unchanged, with no check on them here, and
		// guests are allowed.
		PayRequest request = WeixinOrderRequest.create(context, chl, detail, sdkVersion, TINKER_ID, patchInfo);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		request.mergePayment = version;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * 查询酷点余额（余额类型 2）
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean queryBeanBalance(Context context, ICallback<CashPayInfo> callback, long money) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		AccountBalanceRequest request = AccountBalanceRequest.createKudianBalance(context,
				LoginSession.InstanceHolder.instance.getAccessToken(), money);
		// The raw ICallback cast lets a callback typed for CashPayInfo be passed with this balance
		// request; the type of the delivered data is not checked at this point.
		RequestExecutor.create().execute(request, (ICallback) MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * 查询代金券余额（余额类型 1）
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean queryKubiBalance(Context context, ICallback<PriceInfo> callback, long money) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		AccountBalanceRequest request = AccountBalanceRequest.createVoucherBalance(context,
				LoginSession.InstanceHolder.instance.getAccessToken(), money);
		// Same raw cast as queryBeanBalance, here for a PriceInfo callback.
		RequestExecutor.create().execute(request, (ICallback) MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * 余额支付（act 365）
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean payWithBalance(Context context, PayChannelItem<?> item, PayDetail detail,
			LabelValue labelValue, ActionList actionList, ICallback<CashOrderResult> callback) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		// Unlike the start methods, no PayVersion is attached, so mergePayment keeps whatever the
		// factory left.
		PayRequest request = AccountPayRequest.createBaiduCoinRequest(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * 代金券余额支付（act 366）
	 * @return 未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean payWithKubi(Context context, PayChannelItem<?> item, PayDetail detail,
			LabelValue labelValue, ActionList actionList, ICallback<CashOrderResult> callback) {
		if (LoginSession.InstanceHolder.instance.getLoginUser() == null) {
			return false;
		}
		// As in payWithBalance, mergePayment is not set.
		PayRequest request = AccountPayRequest.createBankRequest(context, item, detail);
		request.actionInfo = actionList;
		request.callbackInfo = labelValue;
		RequestExecutor.create().execute(request, MainThreadCallback.wrap(callback));
		return true;
	}

	/**
	 * 校验支付密码（act 368）
	 * @return 游客或未登录时返回false, 否则发出请求并返回true
	 */
	public static boolean checkPassword(Context context, String password, ICallback<Object> callback) {
		CachedLoginUser loginUser = LoginSession.InstanceHolder.instance.getLoginUser();
		// One check refuses both the logged-out and the guest case before any request is built.
		if (loginUser == null || loginUser.guest) {
			return false;
		}
		// The password is handed to the factory as given, with no trimming or empty check here.
		PayPasswordRequest request = PayPasswordRequest.createCheckPassword(context,
				LoginSession.InstanceHolder.instance.getAccessToken(), password);
		// The raw cast lets the Object-typed callback be passed through the main-thread wrapper.
		RequestExecutor.create().execute(request, (ICallback) MainThreadCallback.wrap(callback));
		return true;
	}

}
