/*
 * Handles the result of a code request started by GetCodeClickListener. On code 0 it shows the
 * sent tip and starts a new CountdownTimer stored on the controller, and the button, already
 * disabled, stays so until the timer's onFinish. On any other code it enables the button again,
 * restores the "get" label and shows resultDesc as a toast.
 */
package com.baidu.platformsdk.login;

import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

final class GetCodeCallback implements ICallback {
    /**
     * Reached only to get its controller, whose package-private views and timer field are changed
     * here.
     */
    final GetCodeClickListener listener;

    GetCodeCallback(GetCodeClickListener _listener) {
        listener = _listener;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, Object data) {
        if (resultCode == 0) {
            listener.controller.sentTipView.setVisibility(View.VISIBLE);
            // 开启计时器
            listener.controller.countdownTimer = new BindPhoneController.CountdownTimer(listener.controller);
            listener.controller.countdownTimer.start();
        } else {
            listener.controller.getCodeButton
                    .setEnabled(true);
            listener.controller.getCodeButton
                    .setText(ResourceUtil.getResourceId(listener.controller.getAppContext(),
                            "bdp_account_bind_phone_verifycode_get", "string"));
            ToastUtil.show(listener.controller.getAppContext(), resultDesc);
        }
    }
}
