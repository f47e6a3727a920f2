/*
 * Dialog that asks for a payment password. createView inflates the layout, finds the close,
 * cancel, pay and find-password views, and routes all their clicks to onClick. Pay sends the
 * trimmed, non-empty password to callback, find-password calls onForgotPassword, and close or
 * cancel dismiss the dialog. The pay name and link visibility can be set before the view exists:
 * they are kept in fields for createView, or applied directly once the views are there.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayDialog;
import com.baidu.platformsdk.pay.model.PayTextStyler;
import com.baidu.platformsdk.utils.ClickThrottle;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class PasswordDialog extends PayDialog {
    /**
     * When null, pay and find-password clicks do nothing beyond the empty-password toast.
     */
    PasswordListener callback;
    EditText pwdInput;

    /**
     * Set on dismiss to the untrimmed field text, just before the field is cleared.
     */
    String pwd;
    /**
     * Read by createView, so a value set before the view is built still takes effect.
     */
    boolean showFindPwd = false;

    private String payName;
    TextView findPwdView;
    private ImageView closeView;
    private Button cancelButton;
    private Button payButton;

    public PasswordDialog(Context context) {
        super(context);
    }

    @Override
    public boolean useFixedWidth() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Throttled clicks are dropped entirely, including close and cancel.
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (view == closeView || view == cancelButton) {
            // Goes through the overridden dismiss, which saves the typed text into pwd and clears
            // the field.
            this.dismiss();
            if (pwdInput != null)
                pwdInput.setText("");
        } else if (view == payButton) {
            String pwd = pwdInput.getText().toString().trim();
            boolean isValid = false;
            // Text of only spaces trims to "" and counts as empty, so it gets the toast and no
            // callback.
            if (!"".equals(pwd)) {
                isValid = true;
            } else {
                isValid = false;
                PayTextStyler.showStringToast(context, "bdp_paycenter_tips_input_verify_pwd_null");
            }
            if (isValid && callback != null) {
                // The dialog stays open after sending; closing it is left to the callback's side.
                callback.onPasswordInput(pwd);
            }
        } else if (view == findPwdView) {
            if (callback != null) {
                callback.onForgotPassword();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reads pwdInput without a check, so dismiss relies on createView having run.
        this.pwd = pwdInput.getText().toString();
        pwdInput.setText("");
    }

    @Override
    public View createView(LayoutInflater inflater) {
        int layoutId = ResourceUtil.getResourceId(context,
                "bdp_paycenter_layout_dialog_verify_paypwd",
                "layout");
        View view = inflater.inflate(layoutId, null);
        closeView = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_dialog_iv_close", "id"));
        cancelButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_btn_dialog_cancel", "id"));
        payButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_btn_dialog_pay", "id"));
        findPwdView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_find_pwd", "id"));
        // Underlines the link text through its paint flags.
        findPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // INVISIBLE rather than GONE keeps the link's space in the layout. setFindPwdEnabled shows
        // it later, once the find-password URL has arrived.
        findPwdView.setVisibility(showFindPwd ? View.VISIBLE : View.INVISIBLE);
        pwdInput = (EditText) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_input", "id"));
        // Uses payName as stored at this point; setPayName reapplies the hint if called after the
        // view exists.
        pwdInput.setHint(String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_hint_input_pay_pwd"), payName));
        pwdInput.setHintTextColor(ResourceUtils.getColorResource(getContext(), "bdp_color_text_hint"));
        closeView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        findPwdView.setOnClickListener(this);

        closeView.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * 找回密码地址取到后显示链接; 视图未建时只记下, 由 createView 使用。
     */
    public void setFindPwdEnabled(boolean enabled) {
        showFindPwd = enabled;
        if (findPwdView != null) {
            findPwdView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Safe to call before createView: the name is stored, and the hint is updated only when the
     * input already exists.
     */
    public void setPayName(String name) {
        payName = name;
        if (pwdInput != null) {
            pwdInput.setHint(String.format(ResourceUtils.getStringResource(context, "bdp_paycenter_hint_input_pay_pwd"), payName));
            pwdInput.setHintTextColor(ResourceUtils.getColorResource(context, "bdp_color_text_hint"));
        }
    }
}
