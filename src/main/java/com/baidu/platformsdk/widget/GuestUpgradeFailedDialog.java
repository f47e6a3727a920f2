/*
 * Shown after a guest upgrade fails, it offers change-account, account-login and close actions.
 * Callers set the content and the three listeners through chained setters before the view is
 * built. onInflateView attaches whichever listeners are stored at that moment, null ones included.
 * The back key is swallowed, so the dialog closes only through its own buttons or from code. The
 * window width follows the orientation, with 15 dp of padding on each side.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public class GuestUpgradeFailedDialog extends BaseDialog {
    private View.OnClickListener change_account_listener;
    private View.OnClickListener account_login_listener;
    private View.OnClickListener close_listener;
    private Button btn_change_account;
    private TextView tv_context;
    private Button btn_account_login;
    private ImageView imgClose;
    private TextView tv_guest_title;
    /**
     * Written by setAccountChangeListener together with the change-account listener.
     */
    private boolean visible;
    private String content;

    public GuestUpgradeFailedDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_visitor_bind_fail", "layout"), null);
        tv_guest_title = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "tv_guest_title", "id"));
        btn_change_account = (Button) view.findViewById(ResourceUtil.getResourceId(context, "btn_change_account", "id"));
        // The content text goes into the view with id tv_hint.
        tv_context = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "tv_hint", "id"));
        btn_account_login = (Button) view.findViewById(ResourceUtil.getResourceId(context, "btn_account_login", "id"));
        imgClose = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "imgClose", "id"));

        // Listeners are read only here, so setters called after inflation never reach the buttons.
        btn_change_account.setOnClickListener(change_account_listener);
        btn_account_login.setOnClickListener(account_login_listener);
        imgClose.setOnClickListener(close_listener);


        // Null or empty content keeps the layout's default hint text.
        if (!TextUtils.isEmpty(content)) {
            tv_context.setText(content);
        }

        return view;
    }


    /**
     * This empty override means the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    public GuestUpgradeFailedDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public GuestUpgradeFailedDialog setAccountLoginListener(View.OnClickListener listener) {
        this.account_login_listener = listener;
        return this;
    }

    public GuestUpgradeFailedDialog setAccountChangeListener(boolean btn_change_accock,View.OnClickListener listener) {
        this.change_account_listener = listener;
        this.visible = btn_change_accock;
        return this;
    }

    public GuestUpgradeFailedDialog setColseListener(View.OnClickListener listener) {
        this.close_listener = listener;
        return this;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Width stays 0 for any orientation other than portrait or landscape.
        int width = 0;
        int orientation = DeviceUtils.getOrientation(context);
        int padding = DeviceUtils.dp2px(context, 15.0f);
        // In portrait, a 1080 px screen with padding of 45 px gives 1080 - 90 = 990. Landscape
        // subtracts the same padding from the screen height.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            width = DeviceUtils.getScreenWidth(context) - padding * 2;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = DeviceUtils.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
