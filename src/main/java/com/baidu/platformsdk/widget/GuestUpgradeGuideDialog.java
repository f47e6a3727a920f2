/*
 * Guides a guest user toward upgrading the account, with upgrade, enter-game, give-up and close
 * actions. Chained setters store a title, a content text, four listeners and a visibility flag.
 * onInflateView binds all of them in one pass, so everything must be set before the view is built.
 * The enter-game row appears only when setUpgradeListener was given true. Back presses are
 * ignored, and the window width follows the orientation with 15 dp of side padding.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public class GuestUpgradeGuideDialog extends BaseDialog {

    private String guest;
    private String content;
    private View.OnClickListener upgrade_listener;
    private View.OnClickListener enter_game_listener;
    private View.OnClickListener give_up_listener;
    private View.OnClickListener close_listener;
    private Button btnUpgrade;
    /**
     * Kept as a plain View because only a click listener is attached to it.
     */
    View btnGiveUpAccount;
    private TextView tv_guest_title;
    private TextView tv_context;
    private TextView txt_enter_game;
    private ImageView imgClose;
    private LinearLayout ll_view_enter_game;
    /**
     * Set by setUpgradeListener; decides whether the enter-game row is shown or gone.
     */
    private boolean visible;

    public GuestUpgradeGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_visitor_bind_guide", "layout"), null);
        tv_guest_title = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "tv_guest_title", "id"));
        btnUpgrade = (Button) view.findViewById(ResourceUtil.getResourceId(context, "btnUpgrade", "id"));
        btnGiveUpAccount = view.findViewById(ResourceUtil.getResourceId(context, "btn_give_up_account", "id"));
        tv_context = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "tv_hint", "id"));
        txt_enter_game = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "tv_enter_game", "id"));
        ll_view_enter_game = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(context, "ll_view_enter_game", "id"));
        imgClose = (ImageView) view.findViewById(ResourceUtil.getResourceId(context, "imgClose", "id"));
        btnUpgrade.setOnClickListener(upgrade_listener);
        // The same enter-game listener goes on both the text and its enclosing row, so a tap on
        // either one triggers it.
        txt_enter_game.setOnClickListener(enter_game_listener);
        ll_view_enter_game.setOnClickListener(enter_game_listener);
        // The text is forced visible here, but it still disappears when its row is set to GONE
        // below.
        txt_enter_game.setVisibility(View.VISIBLE);
        imgClose.setOnClickListener(close_listener);
        btnGiveUpAccount.setOnClickListener(give_up_listener);

        // Null or empty strings keep the layout's defaults for the title and the hint.
        if (!TextUtils.isEmpty(guest)) {
            tv_guest_title.setText(guest);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_context.setText(content);
        }
        if (visible == true) {
            ll_view_enter_game.setVisibility(View.VISIBLE);
        } else {
            ll_view_enter_game.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Empty, so the back key can't dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The first argument fills tv_guest_title and the second fills the tv_hint view.
     */
    public GuestUpgradeGuideDialog setContent(String guest, String content) {
        this.guest = guest;
        this.content = content;
        return this;
    }

    public GuestUpgradeGuideDialog setEnterGameListener(View.OnClickListener listener) {
        this.enter_game_listener = listener;
        return this;
    }

    /**
     * Besides storing the upgrade listener, the flag controls the enter-game row, not the upgrade
     * button.
     */
    public GuestUpgradeGuideDialog setUpgradeListener(boolean btn_upgrade,View.OnClickListener listener) {
        this.upgrade_listener = listener;
        visible = btn_upgrade;
        return this;
    }

    public GuestUpgradeGuideDialog setColseListener(View.OnClickListener listener) {
        this.close_listener = listener;
        return this;
    }
    public GuestUpgradeGuideDialog setGiveUpListener(View.OnClickListener listener) {
        this.give_up_listener = listener;
        return this;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Width stays 0 for orientations other than portrait and landscape. In portrait, a 1080 px
        // screen with padding of 45 px gives 990.
        int width = 0;
        int orientation = DeviceUtils.getOrientation(context);
        int padding = DeviceUtils.dp2px(context, 15.0f);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            width = DeviceUtils.getScreenWidth(context) - padding * 2;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            width = DeviceUtils.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
