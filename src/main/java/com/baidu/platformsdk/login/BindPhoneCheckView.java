/*
 * Screen that checks the currently bound phone by SMS code before a new phone is bound. The
 * get-code button calls AccountApi.queryAccountInfo with a SendCodeCallback, which shows the bound
 * number and starts ResendCountdown. The next button is enabled only while the code field has
 * text. It verifies the code through AccountApi.startAccountLookup and, on success, replaces this
 * controller with BindPhoneController, passing binding type 2, the old phone number and the code.
 * createView must run before onViewCreated, because the listeners use the views it looks up.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.a.ui.WeakTimerHandler;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * 绑定手机-老手机验证短信验证码
 */
public final class BindPhoneCheckView extends BaseController 
{
	/**
	 * Seconds before a code can be requested again, and the upper bound for elapsedSeconds in
	 * onTick.
	 */
	private static final int RESEND_COUNTDOWN_SECS = 60;
	
	/**
	 * Set from the input when next is tapped, so the async verify callback forwards exactly the
	 * code that was submitted.
	 */
	private String verifyCode;
	/**
	 * Filled by SendCodeCallback from the returned security info. It stays null if sending
	 * succeeds without data, and is then forwarded as null.
	 */
	String phoneNo;
	
	// view
	private ImageView closeButton;
	TextView descText;
	LinearLayout bindedPhoneLayout;
	TextView bindedPhoneText;
	Button getCodeButton;
	TextView sentTipText;
	private EditText codeInput;
	private ImageView clearButton;
	private Button nextButton;
	
	public BindPhoneCheckView(ControllerManager manager)
	{
		super(manager);
	}
	
	/**
	 * Static nested class that receives the view as a parameter in each callback instead of
	 * capturing it.
	 */
	static final class ResendCountdown extends WeakTimerHandler<BindPhoneCheckView>
	{
		public ResendCountdown(BindPhoneCheckView activity)
		{
			super(activity);
		}
		
		@Override
		public void onTick(BindPhoneCheckView activity, int elapsedSeconds)
		{
			// Example: at elapsedSeconds 45 the button reads 15 seconds left. At 60, or once the
			// activity is finishing, the timer stops without relabelling here.
			if(elapsedSeconds >= RESEND_COUNTDOWN_SECS || activity.manager.activity.isFinishing())
			{
				stop();
				return;
			}
			activity.getCodeButton
				.setText(activity.getAppContext()
						.getString(ResourceUtil.getResourceId(activity.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_reget", "string"), RESEND_COUNTDOWN_SECS - elapsedSeconds));
		}

		@Override
		public void onFinish(BindPhoneCheckView activity)
		{
			// Restores the label, re-enables the button and hides the sent tip, so a new code can
			// be requested.
			activity.getCodeButton.setText(ResourceUtil.getResourceId(activity.getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_get", "string"));
			activity.getCodeButton.setEnabled(true);
			activity.sentTipText.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public View createView(Activity context) 
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View parent = layoutInflater.inflate(ResourceUtil.getResourceId(getAppContext(), "bdp_view_controller_account_bind_phone_check_phone", "layout"), null);
		
		// 后退
		closeButton = (ImageView) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "imgClose", "id"));
		// 描述
		descText = (TextView) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtDes", "id"));
		// 已绑定手机
		bindedPhoneLayout = (LinearLayout) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "linBindedPhone", "id"));
		bindedPhoneText = (TextView) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtBindedPhone", "id"));
		
		// 获取验证码
		getCodeButton = (Button) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "btnGetVerifycode", "id"));
		sentTipText = (TextView) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtSentTip", "id"));
		codeInput = (EditText) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "edtVerifycode", "id"));
		clearButton = (ImageView) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "imgVerifycodeDel", "id"));
		
		// 下一步
		nextButton = (Button) parent.findViewById(ResourceUtil.getResourceId(getAppContext(), "btnNext", "id"));
		return parent;
	}

	@Override
	public void onViewCreated(Activity context, View view) 
	{
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				manager.finish();
			}
		});
		
		getCodeButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) 
			{
				// The button is disabled only when the request actually started. A false return
				// shows the invalid-token toast and leaves the button usable.
				if(AccountApi.queryAccountInfo(getAppContext(), new SendCodeCallback(BindPhoneCheckView.this)))
				{
					getCodeButton.setEnabled(false);
					getCodeButton.setText(ResourceUtil.getResourceId(getAppContext(), "bdp_account_bind_phone_check_phone_verifycode_getting", "string"));
				}
				else
				{
					ToastUtil.show(getAppContext(), ResourceUtil.getResourceId(getAppContext(), "bdp_error_token_invalid", "string"));
				}
			}
		});
		
		codeInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and text, matching the focus
				// listener below.
				if(codeInput.isFocused() && s.length() > 0)
				{
					clearButton.setVisibility(View.VISIBLE);
				}
				else
				{
					clearButton.setVisibility(View.INVISIBLE);
				}
				updateNextButton();
			}
		});
		
		codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(codeInput.getText().length() > 0)
					{
						clearButton.setVisibility(View.VISIBLE);
						return;
					}
				}
				clearButton.setVisibility(View.INVISIBLE);
				return;
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				codeInput.setText("");
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				verifyCode = codeInput.getText().toString();
				if(TextUtils.isEmpty(verifyCode))
				{
					ToastUtil.show(getAppContext(), ResourceUtil.getResourceId(getAppContext(), "bdp_error_empty_verifycode", "string"));
					codeInput.requestFocus();
					return;
				}

				// 验证验证码
				if(AccountApi.startAccountLookup(getAppContext(), verifyCode, new ICallback(){

					@Override
					public void onCallback(int statusCode, String message, Object data) 
					{
						hideLoading();
						if(statusCode == 0)
						{
							// Reuses the incoming arguments Bundle when there is one, so its
							// earlier keys travel on together with the three added here.
							Bundle args = arguments;
							if(args == null)
							{
								args = new Bundle();
							}
							args.putInt("bundle_key_binding_type", 2);
							args.putString("bundle_key_old_phone_no", phoneNo);
							args.putString("bundle_key_old_phone_code", verifyCode);
							BindPhoneController con = new BindPhoneController(manager);
							manager.replace(con, args);
						}
						else
						{
							ToastUtil.show(getAppContext(), message);
						}
					}
					
				}))
				{
					// Loading is shown only when the verify request was actually started.
					showLoading(ResourceUtil.getResourceId(getAppContext(), "bdp_dialog_loading_verify", "string"));
				}
			}
		});
		
		// Sets the initial disabled state for the empty field before any text change fires.
		updateNextButton();
		super.onViewCreated(context, view);
	}
	

	/**
	 * Called after every text change, so next stays enabled exactly while the field is non-empty.
	 */
	private void updateNextButton()
	{
		if(TextUtils.isEmpty(codeInput.getText().toString()))
		{
			nextButton.setEnabled(false);
		}
		else
		{
			nextButton.setEnabled(true);
		}
	}
}
