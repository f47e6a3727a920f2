/*
 * Handles a click on the get-code button. An empty number gets a toast and focus back on the
 * field. Otherwise it starts the request that matches controller.bindType, passing emailCode in
 * mode 1 or oldPhoneCode in mode 2, and GetCodeCallback receives the result.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

final class GetCodeClickListener implements View.OnClickListener {
    final BindPhoneController controller;

    GetCodeClickListener(BindPhoneController _controller) {
        controller = _controller;
    }

    @Override
    public void onClick(View v) {
        boolean result = false;
        final String phoneNo = controller.phoneEdit.getText().toString();
        // Only an empty string is rejected here; whitespace or a badly formed number goes on to
        // the API call.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.show(controller.getAppContext(), ResourceUtil.getResourceId(controller.getAppContext(),
                    "bdp_error_empty_phone_no", "string"));
            controller.phoneEdit.requestFocus();
            return;
        }
        GetCodeCallback getCodeCallback = new GetCodeCallback(this);
        // A bindType outside 0 to 2 leaves result false and falls through to the else branch
        // below.
        switch (controller.bindType) {
            case 0:
                // 普通绑定手机
                result = AccountApi.startSmsBinding(controller.getAppContext(), phoneNo, getCodeCallback);
                break;
            case 1:
                // 绑定邮箱时绑定手机
                result = AccountApi.startAccountModify(controller.getAppContext(), phoneNo, controller.emailCode,
                        getCodeCallback);
                break;
            case 2:
                // 更换绑定手机
                result = AccountApi.startAccountCreate(controller.getAppContext(), phoneNo, controller.oldPhoneCode,
                        getCodeCallback);
                break;
            default:
                break;
        }
        // Disabling the button keeps a second request from starting while one is pending;
        // GetCodeCallback or the countdown's onFinish enables it again.
        if (result) {
            // 禁掉获取验证码按钮
            controller.getCodeButton.setEnabled(false);
            controller.getCodeButton
                    .setText(ResourceUtil.getResourceId(controller.getAppContext(),
                            "bdp_account_bind_phone_verifycode_getting", "string"));
        } else {
            ToastUtil.show(controller.getAppContext(), ResourceUtil.getResourceId(controller.getAppContext(),
                    "bdp_error_token_invalid", "string"));
        }
    }
}
