/*
 * Page that collects a new pay password. It binds its views by resource name, limits input to 16
 * characters and lets the user toggle between plain and hidden text. On the next button it
 * validates a trimmed password of 6 to 16 characters before handing it to the module's callback,
 * while the skip button calls onSkip instead. In the multi layout an extra tips layout is added
 * but kept invisible.
 */
package com.baidu.platformsdk.pay.setpassword;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.dialog.PayContentPage;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class SetPasswordView extends PayContentPage {

	private SetPasswordModule module;

	private TextView accountTipsView;
	private EditText pwdInput;
	private CheckBox showPwdCheckBox;
	private Button nextButton;
	private Button skipButton;
	private TextView skipTipsView;
	private View tipsView;

	/**
	 * Layout ids are resolved by name at construction, and extraLayoutId is inflated only in
	 * bindContent for the multi layout.
	 */
	public SetPasswordView(ControllerManager controlerManager,
			SetPasswordModule module) {
		super(controlerManager, module);
		this.module = module;
		extraLayoutId = ResourceUtil.getResourceId(activity,
				"bdp_paycenter_layout_paymode_paypwd_tips", "layout");
		layoutResId = ResourceUtil.getResourceId(activity,
				"bdp_paycenter_paycontent_set_verify_baidubean_pwd", "layout");
	}

	@Override
	public final int singleLayoutId() {
		return ResourceUtil.getResourceId(activity,
				"bdp_paycenter_pay_body_landscape", "layout");
	}

	@Override
	public final int multiLayoutId() {
		return ResourceUtil.getResourceId(activity,
				"bdp_paycenter_pay_body", "layout");
	}

	@Override
	public final boolean isBackAllowed() {
		return true;
	}

	@Override
	public final void beforeBuild() {
	}

	@Override
	public final void initContent(ViewGroup contentView) {
		accountTipsView = (TextView) contentView
				.findViewById(ResourceUtil.getResourceId(activity,
						"bdp_paycenter_tv_account_tips", "id"));
		pwdInput = (EditText) contentView.findViewById(ResourceUtil.getResourceId(activity,
				"bdp_paycenter_et_pwd_input", "id"));
		showPwdCheckBox = (CheckBox)contentView.findViewById(ResourceUtil.getResourceId(activity,
				"bdp_paycenter_cb_show_pwd", "id"));
		nextButton = (Button) contentView.findViewById(ResourceUtil.getResourceId(activity,
				"bdp_paycenter_btn_next", "id"));
		skipButton = (Button) contentView.findViewById(ResourceUtil.getResourceId(activity,
				"bdp_paycenter_btn_skp", "id"));
		skipTipsView = (TextView) contentView.findViewById(ResourceUtil.getResourceId(activity,
				"bdp_paycenter_tv_po_skip_verify_pwd_tips", "id"));
		
		String tips = ResourceUtils.getStringResource(activity, "bdp_paycenter_tips_skip_verify_pwd");
		// Colors the first five characters of the skip tip text.
		PayTextStyler.setColorSpan(skipTipsView, tips ,ResourceUtils.getColorResource(activity, "bdp_color_ff3300"), 0, 5);
		
		pwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Truncates typed or pasted text beyond 16 characters and moves the cursor to the
				// end. The setText call re-enters this watcher, but the text is then exactly 16
				// characters long, so it stops.
				if (s.toString().length() > 16) {
					pwdInput.setText(s.toString().subSequence(0, 16));
					pwdInput.setSelection(16);
				}
			}
		});
	}

	@Override
	public final void bindContent(ViewGroup contentView) {
		// 隐藏提示界面
		if (!useSingleLayout) {
			// Added as INVISIBLE rather than GONE, so it still takes up space in the layout.
			tipsView = inflater.inflate(extraLayoutId, null);
			contentView.addView(tipsView);
			tipsView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void onContentBuilt() {
		setTitle(ResourceUtils.getStringResource(activity,
				"bdp_paycenter_tips_title_set_pwd"));
		accountTipsView.setText(ResourceUtils.getStringResource(activity,
				"bdp_paycenter_tips_set_pwd_account_info"));
		pwdInput.setHint(ResourceUtils.getStringResource(activity,
				"bdp_paycenter_tips_set_pwd"));
		pwdInput.setHintTextColor(ResourceUtils.getColorResource(activity, "bdp_color_text_hint"));
		// The listener is set before the setChecked(true) call below so that call can switch the
		// input type; a CheckBox reports only real state changes.
		showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pwdInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdInput
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
		ButtonClickListener listener = new ButtonClickListener();
		nextButton.setOnClickListener(listener);
		skipButton.setOnClickListener(listener);
		
		// 默认显示密码明文
		showPwdCheckBox.setChecked(true);
	}
	
	final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			disableClickBriefly(v);

			if (v == nextButton) {
				// Trimmed before validation, so surrounding spaces neither count toward the length
				// nor get passed on.
				String password = pwdInput.getText().toString().trim();
				if (validatePassword(password)) {
					// With no callback set, a valid password goes nowhere.
					if (module.callback != null) {
						module.callback.onPasswordInput(password);
					}
				}
			} else if (v == skipButton && module.callback != null) {
				// 跳过密码输入步骤
				module.callback.onSkip();
			}
		}
	}
	
	/**
	 * Empty input and a bad length show different toasts. The bounds are inclusive, so 6 and 16
	 * characters pass while "12345" fails.
	 */
	private boolean validatePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			PayTextStyler.showStringToast(activity, "bdp_paycenter_tips_input_pwd_null_error");
			return false;
		}
		
		if (password.length() < 6 || password.length() > 16) {
			PayTextStyler.showStringToast(activity, "bdp_paycenter_tips_input_pwd_len_error");
			return false;
		}
		
		return true;
	}
}
