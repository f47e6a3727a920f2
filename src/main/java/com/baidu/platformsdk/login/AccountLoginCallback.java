/*
 * Handles the server's answer to the account check started after a passport login. It records a
 * performance tag and closes the loading dialog. Code 0 finishes the login flow, 95 shows the
 * forbidden-account helper, 80030 shows the forbidden dialog with the username, and any other code
 * shows the message as a toast.
 */
package com.baidu.platformsdk.login;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.a.ui.AccountForbiddenHelper;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

final class AccountLoginCallback implements ICallback<Object> {

    final String username;
    final SelectAccountLoginController outer;

	AccountLoginCallback(SelectAccountLoginController outer, String username) {
        this.outer = outer;
		this.username = username;
	}

	@Override
	public void onCallback (int type, String msg, Object data) {
		// The tag is enqueued for every result, and success is set only when type is 0.
		PerformanceTagManager.enqueue(outer.controller.getAppContext(), PerformanceTag.create(204).setSuccess(type == 0));
		outer.controller.hideLoading();
		if (type == 0) {//登录成功
			Context context = outer.controller.getAppContext();
			outer.controller.finishWithResult(0,
                    context.getString(ResourceUtil.getResourceId(context, "bdp_passport_login", "string")));
		} else if (type == 95) {
			AccountForbiddenHelper.showAccountForbidden(outer.controller.manager.activity, msg, new EmptyLoginCallback(this));
		} else if (type == 80030) {
			SelectAccountLoginController.showForbiddenDialog(outer.controller.manager.activity, username);
		} else {
			ToastUtil.show(outer.controller.getAppContext(), msg);
		}
    }
}
