/*
 * Hosts a phone-binding dialog. It first records a failure result, then sizes a blank container to
 * the dialog width and hands it to a ControllerManager. The AccountInfo from the intent picks the
 * first page: BindPhoneCheckView when the account is enabled, BindPhoneController otherwise. Both
 * pages get the intent's extras. Back presses, activity results and configuration changes all go
 * to the manager built in onCreate.
 */
package com.baidu.platformsdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.login.AccountInfo;
import com.baidu.platformsdk.login.BindPhoneCheckView;
import com.baidu.platformsdk.login.BindPhoneController;
import com.baidu.platformsdk.utils.DeviceUtils;

/**
 * <pre>
 * ClassName BindPhoneActivity
 * Description 绑定手机号入口
 * <pre>
 */
@SuppressLint("NewApi")
public class BindPhoneActivity extends BaseLoginActivity{
	public final static String BUNDLE_KEY_USER = "bundle_key_user";

	private ControllerManager viewController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The failure result is set first, so any exit that never replaces it reports code -4001
		// with the fail text, including the missing-account exit below.
		setDefaultResult();

		// 点击空白不可退出
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}

		// 内容容器
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup contentView = (ViewGroup)inflater.inflate(ResourceUtil.getResourceId(this, "bdp_blank", "layout"), null);
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		if(params == null){
			// The dialog width comes from DeviceUtils and the height wraps the content, so the
			// blank container fits the dialog rather than the screen.
			params = new ViewGroup.LayoutParams(DeviceUtils.getDialogWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
		}else{
			// Only the width is replaced; a height already set by the inflated layout is kept.
			params.width = DeviceUtils.getDialogWidth(this);
		}
		setContentView(contentView, params);
		
		// 主导航栏控制器
		viewController = ControllerManager.create(this, contentView);
		
		AccountInfo account = this.getIntent().getParcelableExtra(BUNDLE_KEY_USER);
		if(account == null){
			// With no account, the manager ends the flow and no first page is ever pushed.
			viewController.finish();
			return;
		}
		// All extras, including the account itself, are passed as the options of the first page.
		Bundle options = this.getIntent().getExtras();

		// 启动绑定手机
		if (account.enabled) {
			BindPhoneCheckView phoneController = new BindPhoneCheckView(viewController);
			// 设置首页
			viewController.replace(phoneController, options);

		} else {
			BindPhoneController phoneController = new BindPhoneController(viewController);
			// 设置首页
			viewController.replace(phoneController, options);
		}

	}

	// 默认结果：绑定失败
	private void setDefaultResult() {
		Intent intent = new Intent();
		intent.putExtra("intent_key_callback_result_code", -4001);
		intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtil.getResourceId(this, "bdp_fail", "string")));
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		// 监听页面返回
		if (!viewController.onBackPressed()) {
			// The default back handling runs only when the manager reports that it did not consume
			// the press.
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the manager; the base class's handling is not called here.
		viewController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After a configuration change, only the manager's top area is hidden; the container keeps
		// the width it got in onCreate.
		viewController.hideTop();
	}

	@Override
	public ControllerManager getViewControllerManager() {
		return viewController;
	}

}
