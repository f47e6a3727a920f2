/*
 * Runs the guest-account upgrade screen. createView inflates the layout and keeps its views.
 * onViewCreated builds an account-bind helper and a phone-registration helper and, when the
 * upgradeDefault flag is 0, puts the bind view into containerLayout. The register button can
 * switch to the phone view when registDefault is 1, and back returns to the bind view;
 * showingRegPhone records which view is shown. Login outcomes arrive through onLoginResult: 0
 * shows a success toast and finishes with result 0, codes 80011 and 80012 open a failure dialog
 * that offers to keep the current account, and other codes show the message.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.VisitorBindActivity;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.LogStore;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.widget.GuestUpgradeFailedDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

public final class AccountUpgradeController extends BaseController implements LoginResultListener {
   private AccountBindController bindHelper;
   BindRegPhoneController regPhoneController;
   private boolean clickLocked;
   /**
    * Last parsed upgradeDefault value; bindBaiduAccount resets it to 0.
    */
   private int loginType;
   /**
    * Screen mode from the caller; 3 switches the success tip to the pay-entry text.
    */
   private int mode;
   /**
    * True while the phone-registration view fills containerLayout; onBackPressed uses it to decide
    * whether back is consumed.
    */
   boolean showingRegPhone;
   /**
    * Chooses which branch the register button runs on its next click; onBackPressed sets it back
    * to true.
    */
   boolean showUserName;
   ImageView backButton;
   ImageView closeButton;
   ImageView topImage;
   TextView registerButton;
   TextView titleView;
   LinearLayout containerLayout;

   public AccountUpgradeController(ControllerManager controllerManager, int mode) {
      super(controllerManager);
      this.clickLocked = false;
      this.loginType = 0;
      this.mode = 1;
      this.showUserName = true;
      this.mode = mode;
   }

   @Override
   public final View createView(Activity activity) {
      // Resources are looked up by name at runtime. The other methods dereference the view fields
      // saved here, so they rely on this method having run first.
      View view = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(activity, "bdp_view_controller_account_upgrade", "layout"), null);
      this.backButton = (ImageView)view.findViewById(ResourceUtil.getResourceId(activity, "imgBack", "id"));
      this.titleView = (TextView)view.findViewById(ResourceUtil.getResourceId(activity, "txtTitle", "id"));
      this.topImage = (ImageView)view.findViewById(ResourceUtil.getResourceId(activity, "img_top", "id"));
      this.closeButton = (ImageView)view.findViewById(ResourceUtil.getResourceId(activity, "imgClose", "id"));
      this.containerLayout = (LinearLayout)view.findViewById(ResourceUtil.getResourceId(activity, "linView", "id"));
      this.registerButton = (TextView)view.findViewById(ResourceUtil.getResourceId(activity, "txtCreateAccount", "id"));
      return view;
   }

   @Override
   public final void onVisibilityChanged(boolean visible, Bundle args) {
      // Only becoming visible triggers onOrientationChanged; hiding does nothing.
      if(visible) {
         this.onOrientationChanged();
      }

   }

   @Override
   public final void onViewCreated(Activity activity, View view) {
      // The helpers are created before the default view is chosen, because bindBaiduAccount adds
      // bindHelper's view.
      this.bindHelper = new AccountBindController(this, this);
      this.regPhoneController = new BindRegPhoneController(this, this);
      this.containerLayout.removeAllViews();
      // An empty flag leaves the container empty. Values 1 and 2 also add nothing, and a
      // non-numeric value makes parseInt throw.
      String upgradeWay = FeatureFlags.DefaultHolder.instance.upgradeDefault;
      if(!TextUtils.isEmpty(upgradeWay)) {
         this.loginType = Integer.parseInt(upgradeWay);
         switch(this.loginType) {
         case 0:
            this.bindBaiduAccount();
            break;
         case 1:
         case 2:
         }
      }

      this.backButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View v) {
            onBackPressed();
         }
      });
      this.closeButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View v) {
            // Close finishes the whole manager only when showIsGuestforbidNote returns false;
            // otherwise the screen stays.
            if(!VisitorBindActivity.showIsGuestforbidNote(getAppContext())) {
               manager.finish();
            }

         }
      });
      // Alias that lets the click listener reach this controller's fields.
      final AccountUpgradeController controller = this;
      this.registerButton.setText(ResourceUtil.getResourceId(this.manager.activity, "bdp_account_username_register", "string"));
      this.registerButton.setOnClickListener(new OnClickListener() {
         @Override
         public final void onClick(View v) {
            // First click (showUserName true): flip the flag, go to phone registration if
            // registDefault is 1, then relabel and hide the button. With registDefault 0, 2 or
            // empty, the view does not change, but the button still disappears.
            if(controller.showUserName) {
               AccountUpgradeController.this.showUserName = !AccountUpgradeController.this.showUserName;
               String registerWay = FeatureFlags.DefaultHolder.instance.registDefault;
               if(!TextUtils.isEmpty(registerWay)) {
                  switch(Integer.parseInt(registerWay)) {
                  case 0:
                  case 2:
                  default:
                     break;
                  case 1:
                     controller.to_bindRegPhone();
                  }
               }

               controller.registerButton.setText(ResourceUtil.getResourceId(controller.manager.activity, "bdp_account_reg_user_name", "string"));
               controller.registerButton.setVisibility(View.GONE);
            } else {
               // Other branch: flip the flag back and relabel the button for registDefault 1 or 2;
               // 0 or empty leaves the label as it is.
               AccountUpgradeController.this.showUserName = !AccountUpgradeController.this.showUserName;
               String registerWay = FeatureFlags.DefaultHolder.instance.registDefault;
               if(!TextUtils.isEmpty(registerWay)) {
                  switch(Integer.parseInt(registerWay)) {
                  case 0:
                     break;
                  case 1:
                     controller.registerButton.setText(ResourceUtil.getResourceId(controller.manager.activity, "bdp_account_reg_user_use_bd", "string"));
                     break;
                  case 2:
                     controller.registerButton.setText(ResourceUtil.getResourceId(controller.manager.activity, "bdp_account_reg_user_use_dkphone", "string"));
                  }
               }
            }

         }
      });
   }

   @Override
   public final boolean onBackPressed() {
      // True consumes back. From phone registration (showingRegPhone) it returns to the bind view instead
      // of leaving the screen.
      if(VisitorBindActivity.showIsGuestforbidNote(this.getAppContext())) {
         return true;
      } else if(this.showingRegPhone) {
         // Restores the register button that its first click hid.
         if(this.registerButton != null) {
            this.showUserName = true;
            this.registerButton.setText(ResourceUtil.getResourceId(this.manager.activity, "bdp_account_fast_play", "string"));
            this.registerButton.setVisibility(View.VISIBLE);
         }

         // Close was hidden by to_bindRegPhone.
         this.closeButton.setVisibility(View.VISIBLE);
         // Same choice as in onViewCreated. Only value 0 goes through bindBaiduAccount, which
         // clears showingRegPhone. With any other or empty value, the container stays empty and
         // the flag stays true.
         String upgradeWay = FeatureFlags.DefaultHolder.instance.upgradeDefault;
         if(!TextUtils.isEmpty(upgradeWay)) {
            this.loginType = Integer.parseInt(upgradeWay);
            switch(this.loginType) {
            case 0:
               this.bindBaiduAccount();
               break;
            case 1:
            case 2:
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Shows the bind view as the root of this screen, so back is hidden and close is left as it
    * was.
    */
   private void bindBaiduAccount() {
      this.manager.hideKeyboard();
      this.showingRegPhone = false;
      this.titleView.setText(ResourceUtil.getResourceId(this.getAppContext(), "bdp_account_bind_bd_account", "string"));
      this.topImage.setImageResource(ResourceUtil.getResourceId(this.getAppContext(), "bdp_icon_baidu", "drawable"));
      this.backButton.setVisibility(View.INVISIBLE);
      this.containerLayout.removeAllViews();
      this.containerLayout.addView(this.bindHelper.getView());
      this.loginType = 0;
      // Records the guest_up_baidu event in LogStore each time this view is shown.
      LogStore.getInstance(this.manager.activity).record("guest_up_baidu");
   }

   private void to_bindRegPhone() {
      this.manager.hideKeyboard();
      // Back is shown and close is hidden, so leaving this view goes through onBackPressed.
      this.showingRegPhone = true;
      this.titleView.setText(ResourceUtil.getResourceId(this.getAppContext(), "bdp_account_reg_by_phone_baidu", "string"));
      this.topImage.setImageResource(ResourceUtil.getResourceId(this.getAppContext(), "bdp_icon_baidu", "drawable"));
      this.backButton.setVisibility(View.VISIBLE);
      this.closeButton.setVisibility(View.INVISIBLE);
      // The container is cleared before adding, as bindBaiduAccount also does, so it holds at most
      // one of the two views.
      this.containerLayout.removeAllViews();
      LinearLayout container = this.containerLayout;
      BindRegPhoneController regPhone = this.regPhoneController;
      // The phone registration view is created lazily
      if(regPhone.view == null) {
         regPhone.initView();
      }

      // Example: with registDefault 1, the first register click lands here and builds the view
      // once; later visits reuse regPhone.view.
      container.addView(regPhone.view);
   }

   @Override
   public final void onLoginResult(int code, String message) {
      // Success: pick the tip text, show a toast with the user's display name when a login user
      // exists, then finish with 0 in either case.
      if(code == 0) {
         String tip = this.manager.activity.getString(ResourceUtil.getResourceId(this.getAppContext(), "bdp_account_auto_logining", "string"));
         if(this.mode == 3) {
            tip = this.manager.activity.getString(ResourceUtil.getResourceId(this.getAppContext(), "bdp_account_enter_pay", "string"));
         }

         Context context = this.getAppContext();
         GameUpdateManager.getInstance();
         BDPlatformUser user = GameUpdateManager.getLoginUser(this.getAppContext());
         if(user != null) {
            String displayName = user.getDisplayName();
            // Custom toast built from the bdp_dialog_visitor_bind_success layout on the
            // application context, shown centered and long.
            Toast toast = new Toast(context);
            View toastView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "bdp_dialog_visitor_bind_success", "layout"), null);
            TextView tipView = (TextView)toastView.findViewById(ResourceUtil.getResourceId(context, "txt_tip", "id"));
            TextView guestTitleView = (TextView)toastView.findViewById(ResourceUtil.getResourceId(context, "tv_guest_title", "id"));
            guestTitleView.setText(displayName);
            if(tip != null) {
               tipView.setText(tip);
            }

            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
         }

         // Reached even when getLoginUser returns null, so success always ends the screen.
         this.finishWithResult(0, this.getAppContext().getString(ResourceUtil.getResourceId(this.getAppContext(), "bdp_passport_login", "string")));
      } else {
         // Only these two codes open the failure dialog; any other non-zero code shows message as
         // a toast.
         if(code == 80011 || code == 80012) {
            final GuestUpgradeFailedDialog failedDialog = new GuestUpgradeFailedDialog(this.manager.activity);
            failedDialog.setCanceledOnTouchOutside(false);
            failedDialog.setContent(message);
            // Changing account just dismisses the dialog and leaves this screen open for another
            // bind.
            failedDialog.setAccountChangeListener(true, new OnClickListener() {
               @Override
               public final void onClick(View v) {
                  failedDialog.dismiss();
               }
            });
            // Keeping the current account asks for confirmation and names the current Sapi
            // session's username.
            failedDialog.setAccountLoginListener(new OnClickListener() {
               @Override
               public final void onClick(View v) {
                  failedDialog.dismiss();
                  final Activity activity = AccountUpgradeController.this.manager.activity;
                  final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                  String userName = SapiAccountManager.getInstance().getSession().username;
                  confirmDialog.setContent(activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_giveup_ensure", "string"), userName));
                  confirmDialog.setButtonA(activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_giveup_ensure_comfirm", "string"), userName), new OnClickListener() {
                     @Override
                     public final void onClick(View v) {
                        confirmDialog.dismiss();
                        // Without a loginCallback no account check runs, but the screen still
                        // finishes below.
                        if (LoginSession.InstanceHolder.instance.loginCallback != null) {
                           showLoading(ResourceUtil.getResourceId(activity, "bdp_dialog_loading_login", "string"));
                           SapiAccount session = SapiAccountManager.getInstance().getSession();
                           String bduss = session.bduss;
                           // The check uses the session's username, bduss and uid. Its callback
                           // records a performance tag with the success flag and hides the loading
                           // view. It then either reports success to loginCallback with code 0 or
                           // toasts resultDesc.
                           AccountApi.startCheckAccount(activity, session.username, bduss, session.uid, new ICallback<Object>() {
                              @Override
                              public final void onCallback(int resultCode, String resultDesc, Object data) {
                                 PerformanceTagManager.enqueue(activity, PerformanceTag.create(204).setSuccess(resultCode == 0));
                                 hideLoading();
                                 if (resultCode == 0) {
                                    LoginSession.InstanceHolder.instance.loginCallback.onCallback(0, activity.getString(ResourceUtil.getResourceId(activity, "bdp_passport_login", "string")), null);
                                 } else {
                                    ToastUtil.show(activity, resultDesc);
                                 }

                              }
                           });
                           StatService.setUserId(activity, session.uid);
                        }

                        // Runs right after startCheckAccount returns, whether or not its callback
                        // has fired yet.
                        finishWithResult(0, getAppContext().getString(ResourceUtil.getResourceId(getAppContext(), "bdp_passport_login", "string")));
                     }
                  });
                  confirmDialog.setButtonB(activity.getString(ResourceUtil.getResourceId(activity, "bdp_account_giveup_ensure_cancle", "string")), new OnClickListener() {
                     @Override
                     public final void onClick(View v) {
                        confirmDialog.dismiss();
                        // Cancel keeps the guest on this screen and shows the
                        // bdp_account_giveup_ensure_toast text.
                        Toast.makeText(activity, ResourceUtil.getResourceId(activity, "bdp_account_giveup_ensure_toast", "string"), Toast.LENGTH_LONG).show();
                     }
                  });
                  confirmDialog.show();
               }
            });
            // Closing the failure dialog only dismisses it.
            failedDialog.setColseListener(new OnClickListener() {
               @Override
               public final void onClick(View v) {
                  failedDialog.dismiss();
               }
            });
            failedDialog.show();
         } else {
            ToastUtil.show(this.getAppContext(), message);
         }
      }

   }
}
