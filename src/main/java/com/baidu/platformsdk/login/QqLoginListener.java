/*
 * Receives the outcome of a QQ login started by ThirdPartyLoginHelper. It records an event chosen
 * by the type, where 1 is a normal login and 2 is a guest upgrade, and passes a result to the
 * helper's callback. Success is sent as 0 with an empty message, and failure as -1001.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

final class QqLoginListener extends WebAuthListener {
	final ThirdPartyLoginHelper helper;
	final int type;
	
	QqLoginListener(final ThirdPartyLoginHelper helper, final int type) {
		this.helper = helper;
		this.type = type;
	}
	
    @Override
    public final void beforeSuccess(final SapiAccount account) {
        Logger.trace();
    }

    @Override
    public final void onFailure(final SapiResult result) {
        // The cast assumes the passport SDK passes a WebAuthResult; any other subclass would throw
        // ClassCastException.
        final WebAuthResult webAuthResult = (WebAuthResult) result;
        Logger.trace();
        String message = webAuthResult.getResultMsg();
        
        // Types other than 1 and 2 record nothing but still reach the callback.
        if (this.type == 1) {
        	LogStore.getInstance(this.helper.activity).record("login_qq_fail");
        } else if (this.type == 2) {
        	LogStore.getInstance(this.helper.activity).record("guest_up_qq_fail");
        }
        
        // An empty or null message is replaced by a fixed fallback text, so the callback always
        // receives a non-empty message.
        if (!TextUtils.isEmpty(message))
        {
        	this.helper.callback.onLoginResult(-1001, message);
        } else {
        	message = "\u672a\u77e5\u9519\u8bef";
        	this.helper.callback.onLoginResult(-1001, message);
        }
    }

    @Override
    public final void onSuccess(final SapiResult result) {
        Logger.trace();
        
        if (this.type == 1) {
        	LogStore.getInstance(this.helper.activity).record("login_qq_success");
        } else if (this.type == 2) {
        	LogStore.getInstance(this.helper.activity).record("guest_up_qq_success");
        }
        
        // The empty message is not shown by AccountBindController, which toasts only on non-zero
        // codes.
        this.helper.callback.onLoginResult(0, "");
    }
}
