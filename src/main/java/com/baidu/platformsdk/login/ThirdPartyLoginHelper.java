/*
 * Starts WeChat or QQ login through the passport SDK and routes the outcome to a LoginCallback
 * through WxLoginListener or QqLoginListener. Before a login starts, the installed WeChat plugin
 * version is checked. Below version 2, a dialog offers to install or update the plugin instead,
 * and no login begins. The install path shows the controller's loading, and WxInstallCallback
 * hides it when the installer reports back. The type argument only picks which click, success and
 * fail events are recorded.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.view.View;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.pay.channel.weixin.WeixinWalletChannel;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.PermissionUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.VersionInfo;
import com.baidu.platformsdk.wxpay.plugin.PluginInstaller;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.dto.WebSocialLoginDTO;
import com.baidu.sapi2.utils.enums.SocialType;

/**
 * 微信及QQ登录帮助类
 * qq/weixin 登录逻辑全在这里，其他页面只需要初始化，调用loginQq()/loginWeixin()即可
 * 1、检测是否支持（是否安装微信），如果不支持自动弹框提示
 * 2、有新包提醒
 * 3、第三方登录，成功、失败都回调到callback
 *
 */
public final class ThirdPartyLoginHelper {
	BaseController controller;
	Activity activity;
	LoginCallback callback;
	/**
	 * Download location handed to PluginInstaller.installAndPay by the dialog's install button.
	 */
	String apkUrl = "https://downloads.example/v1/app/app-release-3.apk";
	
	public ThirdPartyLoginHelper(BaseController controller, LoginCallback callback) {
		this.controller = controller;
		// Taken from the controller's manager and used for logging, dialogs and the plugin check.
		this.activity = controller.manager.activity;
		this.callback = callback;
	}
	
	/**
	 * 微信登录
	 * @param type 1: 普通登录
	 *             2: 账号升级
	 */
	public final void loginWeixin(final int type) {
		if (type == 1) {
			LogStore.getInstance(this.activity).record("login_wx_click");
		} else if (type == 2) {
			LogStore.getInstance(this.activity).record("guest_up_wx_click");
		}
		if (!this.isWxSupported()) {
			return;
		} else {
			// The DTO sets only the social type; WxLoginListener gets the same type so its events
			// match the click event.
			final WebSocialLoginDTO dto = new WebSocialLoginDTO();
			dto.socialType = SocialType.WEIXIN;
			PassportSDK.getInstance().loadThirdPartyLogin(new WxLoginListener(this, type), dto);
		}
	}

	/**
	 * QQ登录
	 * @param type 1: 普通登录
	 *             2: 账号升级
	 */
	public final void loginQq(final int type) {
		if (type == 1) {
			LogStore.getInstance(this.activity).record("login_qq_click");
		} else if (type == 2) {
			LogStore.getInstance(this.activity).record("guest_up_qq_click");
		}
		if (!this.isWxSupported()) {
			return;
		} else {
			// QQ passes the SSO social type directly instead of a DTO.
			PassportSDK.getInstance().loadThirdPartyLogin(new QqLoginListener(this, type), SocialType.QQ_SSO);
		}
	}
	
	/**
	 * 检测微信是否支持 并弹出提示框
	 */
	private boolean isWxSupported() {
		final VersionInfo state = PluginInstaller.getVersionInfo(activity);
		
		// For example, pluginVersion 1 returns false and opens the dialog, while 2 or more lets
		// the login proceed.
		if (state.pluginVersion >= 2) {
			return true;
		} else {
			this.showWxInstallDialog(state);
			return false;
		}
	}
	
	/**
	 * 弹出微信检测提示窗口
	 */
	private void showWxInstallDialog(final VersionInfo state) {
		final Activity act = this.activity;
		final String content;
		final String btnLabel;
		// Any raw version above zero counts as installed but out of date, so the dialog offers an
		// update; zero or less offers an install.
		if (state.rawPluginVersion > 0) {
			content = ResourceUtils.getStringResource(act, "bdp_account_weixin_app_need_update");
			btnLabel = ResourceUtils.getStringResource(act, "bdp_account_weixin_app_update");
		} else {
			content = ResourceUtils.getStringResource(act, "bdp_account_weixin_app_not_installed");
			btnLabel = ResourceUtils.getStringResource(act, "bdp_account_weixin_app_install");
		}
		
		final ConfirmDialog dialog = new ConfirmDialog(this.activity);
		// Recorded each time the dialog is shown.
		LogStore.getInstance(this.activity).record("pay_wechat_install");
		// Button A only closes the dialog and records the cancel.
		dialog.setButtonA(ResourceUtils.getStringResource(act, "bdp_account_weixin_pay_by_others"), new View.OnClickListener() {						
			public final void onClick(View v) {
				dialog.dismiss();
				LogStore.getInstance(activity).record("pay_wechat_install_cancel");
			}																	
		}, ConfirmDialog.ButtonType.notSuggestion).setButtonB(btnLabel, new View.OnClickListener() {						
			public final void onClick(View v) {
				// If either permission is missing, the method returns with the dialog still open
				// and nothing is installed.
				if (!PermissionUtils.checkApkInstallPermission(controller.manager.activity)) {
					return;
				}
				if (!PermissionUtils.checkWritePermission(controller.manager.activity)) {
					return;
				}
				dialog.dismiss();
				
				Logger.trace();
				// WxInstallCallback hides this loading; the begin event is recorded after the
				// install call.
				controller.showLoading(null);
				PluginInstaller.installAndPay(activity, 0, apkUrl, new WxInstallCallback(ThirdPartyLoginHelper.this));
				LogStore.getInstance(activity).record("pay_wechat_install_begin");
			}																	
		}).setContent(content);
		dialog.show();
	}
}
