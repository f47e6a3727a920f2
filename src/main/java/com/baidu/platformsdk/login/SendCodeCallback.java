/*
 * Handles the reply to the code request made by BindPhoneCheckView. Success shows the sent tip,
 * starts a fresh ResendCountdown and, when SecurityInfo comes back, shows the bound number in
 * place of the description. Failure restores the get-code button and shows the message as a toast.
 */
package com.baidu.platformsdk.login;

import android.view.View;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.login2.SecurityInfo;
import com.baidu.platformsdk.utils.ToastUtil;

final class SendCodeCallback implements ICallback
{
	final BindPhoneCheckView view;
	
	SendCodeCallback(BindPhoneCheckView view)
	{
		this.view = view;
	}
	
	@Override
	public void onCallback(int statusCode, String message, Object data)
	{
		SecurityInfo si = (SecurityInfo)data;
		if(statusCode == 0)
		{
			view.sentTipText.setVisibility(View.VISIBLE);
			// A new countdown is started on each success.
			new BindPhoneCheckView.ResendCountdown(view).start();
			if(si != null)
			{
				view.phoneNo = si.securityInfo;
				view.bindedPhoneText.setText(view.phoneNo);
				view.bindedPhoneLayout.setVisibility(View.VISIBLE);
				view.descText.setVisibility(View.GONE);
			}
		}
		else
		{
			view.getCodeButton.setEnabled(true);
			view.getCodeButton.setText(ResourceUtil.getResourceId(view.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get", "string"));
			ToastUtil.show(view.getAppContext(), message);
		}
	}
}
