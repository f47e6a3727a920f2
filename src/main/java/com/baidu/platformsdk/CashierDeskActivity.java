/*
 * Runs a payment dialog docked at the bottom of the screen. It turns the PayOrderInfo from the
 * intent into a PayDetail and starts a PaymentFlow on a ControllerManager. onCreate records a
 * cancel result, sizes the window for the current orientation and fills the flow's fields. It then
 * checks for a current session from PayHelper and pushes a SetPasswordModule wired to the flow's
 * password and action callbacks, followed by layoutView. Each configuration change resizes the
 * window again, and finishing the activity posts a delayed H5 close broadcast.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.PaymentFlow;
import com.baidu.platformsdk.pay.cashier.PaymentFlowPasswordCallback;
import com.baidu.platformsdk.pay.cashier.PaymentFlowActionCallback;
import com.baidu.platformsdk.pay.model.PayDetail;
import com.baidu.platformsdk.pay.model.LabelValue;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.pay.setpassword.SetPasswordModule;
import com.baidu.platformsdk.utils.DeviceUtils;

/**
 * <pre>
 * ClassName CashierDeskActivity
 * Description 支付中心入口activity
 * </pre>
 */
public class CashierDeskActivity extends BaseLoginActivity {

	public final static String ORDER = "order";

	private ControllerManager viewController;
	
	private PaymentFlow payController;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cancel result is in place before anything can fail, so the missing-order and
		// no-session exits report code -3001 with the cancel text.
		setDefaultResult();
		// 点击空白不可退出
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		// 当前Activity的容器
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup root = (ViewGroup)inflater.inflate(ResourceUtil.getResourceId(this, "bdp_paycenter_blank", "layout"),null);
		setContentView(root);
		// Bottom gravity keeps the dialog docked at the bottom edge in both orientations.
		getWindow().setGravity(Gravity.BOTTOM);

		// 传入参数
		PayOrderInfo order = this.getIntent().getParcelableExtra(ORDER);
		if (order == null) {
			// A missing order shows a toast and finishes before the manager or the flow is
			// created.
			PayTextStyler.showStringToast(this, "bdp_paycenter_tips_un_order");
			finish();
			return;
		}
	      // 额外参数
        LabelValue mExtra = new LabelValue();
        // The label carries the caller's callback_extra string and the value carries the order's
        // ext info; together they become the flow's payMethod.
        mExtra.label = getIntent().getStringExtra("callback_extra");
        mExtra.value = order.getExtInfo();
		// 调整窗口大小
        adjustWindowSize(getResources().getConfiguration());

		// 主导航栏控制器
		this.viewController = ControllerManager.create(this, root);

		// 初始化数据
		this.payController = new PaymentFlow(this.viewController);
		PayDetail detail = new PayDetail();
		detail.title = order.getCooperatorOrderSerial();
		detail.subtitle = order.getProductName();
		detail.count = order.getRatio();
		detail.totalPriceCent = order.getTotalPriceCent();
		detail.description = order.getCpUid();
		detail.iconUrl = order.isPurchaseBaiduGoods;
		// isBeanPay is true only for a positive total; an order of 0 cents runs through the flow
		// without requiring a payment.
		if (order.getTotalPriceCent() > 0L) {
			detail.isBeanPay = true;
		} else {
			detail.isBeanPay = false;
		}
		this.payController.passport = detail;
		this.payController.payMethod = mExtra;
		this.payController.payChannel = null;
		// 开始业务
		PaymentFlow flow = this.payController;
		if (flow.passport == null) {
			PayTextStyler.showStringToast(flow.activity, "bdp_paycenter_tips_un_order");
			return;
		}
		flow.payInfo = PayHelper.currentSession();
		if (flow.payInfo == null) {
			// Without a logged-in session, the activity finishes before the toast shows and the
			// password page is never pushed.
			flow.activity.finish();
			PayTextStyler.showStringToast(flow.activity, "bdp_paycenter_tips_unlogin");
			return;
		}
		// The module needs both callbacks set before it is pushed with no options, and layoutView
		// runs only after the page is in place.
		flow.payView = new SetPasswordModule(flow.host);
		flow.payView.callback = new PaymentFlowPasswordCallback(flow);
		flow.payView.paymentListener = new PaymentFlowActionCallback(flow);
		flow.host.replace(flow.payView, null);
		flow.layoutView();
	}

	// 默认结果：取消支付
	private void setDefaultResult() {
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", -3001);
		intent.putExtra("intent_key_callback_result_desc",
				getString(ResourceUtil.getResourceId(this, "bdp_passport_pay_cancel", "string")));
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		adjustWindowSize(newConfig);

		viewController.hideTop();
	}

	@Override
	public void onBackPressed() {
		// 监听页面返回
		if (!viewController.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public ControllerManager getViewControllerManager() {
		return viewController;
	}
	
	
	/**
	 * In landscape, the width is a fixed 360dp in pixels and the height is the screen height minus
	 * the payment dialog margin. In portrait, the width is the full screen width and the height is
	 * the screen height minus the paycenter padding. Example: a 1920px-tall screen with a 200px
	 * padding gives a 1720px height. Any other orientation value leaves the window unchanged.
	 */
	private void adjustWindowSize(Configuration configuration){
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 横屏幕
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			int width = DeviceUtils.dip2px(this, 360);
			int height = DeviceUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(ResourceUtil.getResourceId(this, "bdp_payment_dialog_margin", "dimen"));
			// When the window has no attributes, new params are built from the computed size;
			// otherwise only the width and height are overwritten.
			if(lp == null){
				lp = new WindowManager.LayoutParams(width, height);
			}else{
				lp.width = width;
				lp.height = height;
			}
			getWindow().setAttributes(lp);
			
		}else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
			// 竖屏幕
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			int width = DeviceUtils.getScreenWidth(this);
			int height = DeviceUtils.getScreenHeight(this) - getResources().getDimensionPixelSize(ResourceUtil.getResourceId(this, "bdp_paycenter_activity_height_padding", "dimen"));
			if(lp == null){
				lp = new WindowManager.LayoutParams(width, height);
			}else{
				lp.width = width;
				lp.height = height;
			}
			getWindow().setAttributes(lp);
		}
	}

	@Override
	public void finish() {
		super.finish();
		
		// 延迟发送关闭h5广播
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent=new Intent("com.baidu.platform.ACTION_H5_CLOSE");	
				sendBroadcast(intent);		
			}
		}, 300);
		
	}

}
