/*
 * Shows a screen that binds a phone number to the account in one of three modes, held in bindType:
 * plain binding (0), binding while binding an email (1), or replacing an old phone (2).
 * onVisibilityChanged reads the mode and the codes from the arguments Bundle and sets the titles.
 * onViewCreated wires the two inputs so that the submit button is enabled only when both are
 * filled. Requesting a code goes through GetCodeClickListener and GetCodeCallback, which read and
 * change this controller's package-private fields and start CountdownTimer. Submitting calls the
 * AccountApi method for the mode, and on success opens AccountSuccessTipController and reports a
 * result.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.a.ui.WeakTimerHandler;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.PhoneUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

public final class BindPhoneController extends BaseController {

   private TextView titleView;
   private TextView backView;
   private ImageView closeView;
   private TextView tipView;
   /**
    * Package-private, unlike most views here, because GetCodeClickListener and GetCodeCallback
    * read it and change it directly.
    */
   EditText phoneEdit;
   private ImageView phoneClearView;
   Button getCodeButton;
   TextView sentTipView;
   private EditText codeEdit;
   private ImageView codeClearView;
   private Button submitButton;
   private TextView newTipView;

   /**
    * Set only in onVisibilityChanged from "bundle_key_binding_type", defaulting to 0; any value
    * other than 0, 1 or 2 makes both submit and the code request start nothing.
    */
   int bindType;
   /**
    * Needed only in mode 1, by both the code request and the submit call; it is null when the key
    * is absent.
    */
   String emailCode;
   /**
    * Used only by the mode 2 submit call, not by the code request.
    */
   private String oldPhoneNo;
   /**
    * Used in mode 2 both for requesting the new code and for submitting.
    */
   String oldPhoneCode;

   /**
    * Stays null until the first successful code request, and each later success replaces it with a
    * new instance.
    */
   CountdownTimer countdownTimer;

   public BindPhoneController(ControllerManager manager) {
      super(manager);
   }

   /**
    * Inflates the layout and finds each widget by resource name through ResourceUtil instead of R
    * constants, so every name here must match an id in the layout. No listeners are set yet;
    * onViewCreated does that on these fields.
    */
   @Override
   public final View createView(Activity activity) {
      // 根据布局文件的id，获取布局资源
      View view =
            LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(getAppContext(),
                  "bdp_view_controller_account_bind_phone", "layout"), null);

      // 获取相关的UI组件
      titleView = (TextView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtTitle", "id"));
      backView = (TextView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtBack", "id"));
      closeView = (ImageView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "imgClose", "id"));
      tipView = (TextView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtTip", "id"));
      phoneEdit = (EditText) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "edtPhoneNo", "id"));
      phoneClearView =
            (ImageView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "imgPhoneNoDel", "id"));
      getCodeButton =
            (Button) view
                  .findViewById(ResourceUtil.getResourceId(getAppContext(), "btnGetVerifycode", "id"));
      sentTipView =
            (TextView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtSentTip", "id"));
      codeEdit =
            (EditText) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "edtVerifycode", "id"));
      codeClearView =
            (ImageView) view
                  .findViewById(ResourceUtil.getResourceId(getAppContext(), "imgVerifycodeDel", "id"));
      submitButton =
            (Button) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "btnSubmit", "id"));
      newTipView =
            (TextView) view.findViewById(ResourceUtil.getResourceId(getAppContext(), "txtNewTip", "id"));

      return view;
   }

   /**
    * Wires every listener, then calls updateSubmitState so that submit starts disabled while the
    * fields are empty, and calls super last.
    */
   @Override
   public final void onViewCreated(Activity activity, View view) {
      // 是否能后退
      if (canGoBack()) {
         backView.setVisibility(View.VISIBLE);
         backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // 后退
               manager.goBack();
            }
         });
      } else {
         // INVISIBLE rather than GONE, so the back control keeps its space and the title does not
         // shift.
         backView.setVisibility(View.INVISIBLE);
      }
      // 关闭按钮
      closeView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // 关闭Activity
            manager.finish();
         }
      });

      // 手机号输入框
      phoneEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // 手机号输入框获取焦点
            if (phoneEdit.isFocused() && s.length() > 0) {
               phoneClearView.setVisibility(View.VISIBLE);
            } else {
               phoneClearView.setVisibility(View.INVISIBLE);
            }
            // 更新提交按钮状态
            updateSubmitState();

            // Editing the number stops a running countdown, because the pending code was requested
            // for the previous number.
            if (countdownTimer != null && countdownTimer.running) {
               // 停止倒计时
               countdownTimer.stop();
            }
         }
      });

      // 获取焦点
      phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && phoneEdit.getText().length() > 0) {
               phoneClearView.setVisibility(View.VISIBLE);
            } else {
               phoneClearView.setVisibility(View.INVISIBLE);
            }
         }
      });

      phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 输入完成后，隐藏输入法
            manager.hideKeyboard();
            // Returning true marks every editor action as handled, so the keyboard's default
            // action, such as moving to the next field, does not run.
            return true;
         }
      });

      // 点击清空输入框内容
      phoneClearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Setting empty text fires afterTextChanged, which hides the icon, disables submit and
            // stops a running countdown.
            phoneEdit.setText("");
         }
      });

      // 获取验证码
      getCodeButton.setOnClickListener(new GetCodeClickListener(this));

      // 验证码输入框
      codeEdit.addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable s) {

            // 验证码输入框获取焦点
            if (codeEdit.isFocused() && s.length() > 0) {
               codeClearView.setVisibility(View.VISIBLE);
            } else {
               codeClearView.setVisibility(View.INVISIBLE);
            }
            // 更新提交按钮状态
            updateSubmitState();
         }
      });

      // 获取焦点
      codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && codeEdit.getText().length() > 0) {
               codeClearView.setVisibility(View.VISIBLE);
            } else {
               codeClearView.setVisibility(View.INVISIBLE);
            }
         }
      });

      // 点击清空输入框内容
      codeClearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // As with the phone field, this fires afterTextChanged, which disables submit.
            codeEdit.setText("");
         }
      });

      // 绑定手机
      submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Final because the callback below reads it to build the masked account shown on the
            // success screen.
            final String phoneNo = phoneEdit.getText().toString();
            String verifycode = codeEdit.getText().toString();

            // Stays false when bindType matches no case, so no request is sent and no loading
            // dialog appears.
            boolean result = false;
            ICallback callback = new ICallback() {
               @Override
               public void onCallback(int resultCode, String resultDesc, Object data) {
                  // Runs on both outcomes so the dialog opened below always closes.
                  hideLoading();
                  if (resultCode == 0) {
                     String title, tip, remark;
                     // Cases 0, 1 and the default use the same strings; only mode 2 uses the "new"
                     // title and the check-phone texts.
                     switch (bindType) {
                        case 0:
                           // 普通绑定手机
                           title = "bdp_account_bind_phone_title";
                           tip = "bdp_account_bind_phone_success_tip";
                           remark = "bdp_account_bind_phone_success_remark";
                           break;
                        case 1:
                           // 绑定邮箱时绑定手机
                           title = "bdp_account_bind_phone_title";
                           tip = "bdp_account_bind_phone_success_tip";
                           remark = "bdp_account_bind_phone_success_remark";
                           break;
                        case 2:
                           // 更换手机
                           title = "bdp_account_bind_phone_new_title";
                           tip = "bdp_account_bind_phone_check_phone_success_tip";
                           remark = "bdp_account_bind_phone_check_phone_success_remark";
                           break;
                        default:
                           title = "bdp_account_bind_phone_title";
                           tip = "bdp_account_bind_phone_success_tip";
                           remark = "bdp_account_bind_phone_success_remark";
                           break;
                     }
                     // 封装参数
                     Bundle arguments = BindPhoneController.this.arguments;
                     if (arguments == null) {
                        arguments = new Bundle();
                     }
                     arguments.putString("bundle_key_title",
                           getAppContext().getString(
                                 ResourceUtil.getResourceId(getAppContext(), title, "string")));
                     String account = phoneNo;
                     // Only a number that passes validation is masked; any other input is passed
                     // on as typed.
                     if (PhoneUtils.isValidPhoneNumber(account)) {
                        // 格式化手机号
                        account = PhoneUtils.maskPhoneNumber(account);
                     }
                     arguments.putString("bundle_key_account", account);
                     arguments.putString("bundle_key_tip",
                           getAppContext().getString(
                                 ResourceUtil.getResourceId(getAppContext(), tip, "string")));
                     arguments.putString("bundle_key_remark",
                           getAppContext().getString(
                                 ResourceUtil.getResourceId(getAppContext(), remark, "string")));

                     // 跳转到绑定成功界面
                     navigateTo(new AccountSuccessTipController(manager), arguments);

                     // 给上一级返回绑定结果
                     setResult(0, ResourceUtils.getStringResource(getAppContext(), "bdp_success"));
                  } else {
                     ToastUtil.show(getAppContext(), resultDesc);
                  }
               }
            };
            // Mode 2 sends the old number and its code together with the new number and code, so
            // oldPhoneNo and oldPhoneCode must have arrived in the arguments.
            switch (bindType) {
               case 0:
                  // 普通绑定手机
                  result = AccountApi.startAccountUpdate(getAppContext(), phoneNo, verifycode, callback);
                  break;
               case 1:
                  // 绑定邮箱时绑定手机
                  result =
                        AccountApi.startAccountModifyExtra(getAppContext(), phoneNo, verifycode, emailCode, callback);
                  break;
               case 2:
                  // 更换手机
                  result =
                        AccountApi.startAccountFull(getAppContext(), phoneNo, verifycode, oldPhoneNo,
                              oldPhoneCode, callback);
                  break;
               default:
                  break;
            }
            // The loading dialog shows only when the API call reports that the request started;
            // the callback's hideLoading closes it.
            if (result) {
               showLoading(ResourceUtil.getResourceId(getAppContext(), "bdp_dialog_loading_bind", "string"));
            }
         }
      });

      // 更新提交按钮状态
      updateSubmitState();

      super.onViewCreated(activity, view);
   }

   @Override
   public final void onVisibilityChanged(boolean show, Bundle arguments) {
      // State changes only when the screen is shown with arguments; hiding it or showing it with
      // null keeps the previous mode and codes. Missing keys give 0 or null.
      if (show && arguments != null) {
         bindType =
               arguments.getInt("bundle_key_binding_type", 0);
         // 邮箱码
         emailCode = arguments.getString("bundle_key_email_code");
         // 老手机号码
         oldPhoneNo = arguments.getString("bundle_key_old_phone_no");
         // 老手机验证码
         oldPhoneCode = arguments.getString("bundle_key_old_phone_code");

         switch (bindType) {
            case 0:
               // 普通绑定手机
               // 设置标题
               titleView.setText(ResourceUtil.getResourceId(getAppContext(),
                     "bdp_account_bind_phone_title", "string"));
               tipView.setVisibility(View.VISIBLE);
               newTipView.setVisibility(View.INVISIBLE);
               break;
            case 1:
               // 绑定邮箱时绑定手机
               // 设置标题
               titleView.setText(ResourceUtil.getResourceId(getAppContext(),
                     "bdp_account_bind_phone_title", "string"));
               tipView.setVisibility(View.VISIBLE);
               newTipView.setVisibility(View.INVISIBLE);
               break;
            case 2:
               // 更换绑定手机
               // 设置标题
               titleView.setText(ResourceUtil.getResourceId(getAppContext(),
                     "bdp_account_bind_phone_new_title", "string"));
               // GONE frees the old tip's space for newTipView, which only mode 2 shows.
               tipView.setVisibility(View.GONE);
               newTipView.setVisibility(View.VISIBLE);
               break;
            default:
               break;
         }
      }
      super.onVisibilityChanged(show, arguments);
   }

   /**
    * 更新提交按钮状态
    */
   private void updateSubmitState() {
      // Submit is enabled only when both fields are non-empty; TextUtils.isEmpty treats whitespace
      // as content, so "  " counts as filled.
      String phoneNo = phoneEdit.getText().toString();
      String verifycode = codeEdit.getText().toString();

      if (TextUtils.isEmpty(phoneNo)) {
         submitButton.setEnabled(false);
      } else if (TextUtils.isEmpty(verifycode)) {
         submitButton.setEnabled(false);
      } else {
         submitButton.setEnabled(true);
      }
   }

   /**
    * 等待计时器
    */
   static final class CountdownTimer extends WeakTimerHandler<BindPhoneController> {

      /**
       * Passes this controller to WeakTimerHandler, and onTick and onFinish receive it back as
       * their first argument.
       */
      public CountdownTimer(BindPhoneController activity) {
         super(activity);
      }

      @Override
      public final void onTick(BindPhoneController activity, int elapsed) {
         // Stops at 60 elapsed, or sooner if the hosting activity is finishing, so no views of a
         // closing activity are updated. For example, elapsed 15 formats the reget label with 45.
         if (elapsed >= 60
               || activity.manager.activity.isFinishing()) {
            // 停止计时器
            stop();
         } else {
            activity.getCodeButton.setText(activity.getAppContext().getString(
                  ResourceUtil.getResourceId(activity.getAppContext(),
                        "bdp_account_bind_phone_verifycode_reget", "string"),
                  60 - elapsed));
         }
      }

      /**
       * Undoes what GetCodeClickListener set: it restores the "get" label, enables the button
       * again and hides the sent tip.
       */
      @Override
      public final void onFinish(BindPhoneController activity) {
         // 恢复重新获取验证码
         activity.getCodeButton
               .setText(ResourceUtil.getResourceId(activity.getAppContext(),
                     "bdp_account_bind_phone_verifycode_get", "string"));
         activity.getCodeButton.setEnabled(true);
         // 隐藏发送成功提示
         activity.sentTipView.setVisibility(View.INVISIBLE);
      }

   }
}
