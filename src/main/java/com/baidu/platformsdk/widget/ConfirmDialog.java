/*
 * Builds a two-button confirmation dialog from a layout resource looked up by name. Callers chain
 * setContent, setButtonA and setButtonB, which only store text, listeners and a ButtonType in
 * fields. onInflateView reads those fields once, when the view is built, so the setters take
 * effect only if they are called before inflation. A button is filled in and made visible only
 * when its text is non-empty and its listener is non-null. onScreenOrientationChanged sets the
 * window width from the current orientation and keeps a wrap-content height.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public class ConfirmDialog extends BaseDialog {

    public static enum ButtonType {
        defualt,
        notSuggestion
    }

    /**
     * Both button types start as defualt and change only through the three-argument setters.
     */
    private ButtonType buttonTypeA = ButtonType.defualt;
    private ButtonType buttonTypeB = ButtonType.defualt;

    private String btnTextA;
    private String btnTextB;
    private String content;
    private View.OnClickListener listenerA;
    private View.OnClickListener listenerB;
    private Button btnA;
    private Button btnB;
    public TextView txtTitle;
    public TextView txtContent;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_confirm", "layout"), null);
        txtContent = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "txtContent", "id"));
        txtTitle = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "txtTitle", "id"));
        btnA = (Button) view.findViewById(ResourceUtil.getResourceId(context, "btnA", "id"));
        btnB = (Button) view.findViewById(ResourceUtil.getResourceId(context, "btnB", "id"));
        // Null or empty content leaves whatever text the layout supplies.
        if (!TextUtils.isEmpty(content)) {
            txtContent.setText(content);
        }

        // Text and listener are both required, so a half-configured button is never shown;
        // otherwise the button keeps the layout's own visibility.
        if (!TextUtils.isEmpty(btnTextA) && null != listenerA) {
            btnA.setText(btnTextA);
            btnA.setOnClickListener(listenerA);
            btnA.setVisibility(View.VISIBLE);
            setButtonType(buttonTypeA, btnA);
        }

        if (!TextUtils.isEmpty(btnTextB) && null != listenerB) {
            btnB.setText(btnTextB);
            btnB.setOnClickListener(listenerB);
            btnB.setVisibility(View.VISIBLE);
            setButtonType(buttonTypeB, btnB);
        }

        return view;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Any orientation other than portrait or landscape leaves width at 0.
        int width = 0;
        int orientation = DeviceUtils.getOrientation(context);
        int padding = DeviceUtils.dp2px(context, 11.0f);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Portrait widens the padded screen width by 15 percent. With a 1080 px screen and
            // padding of 33 px, (1080 - 66) * 1.15 = 1166.1, which truncates to 1166.
            width = (int) ((float) (DeviceUtils.getScreenWidth(context) - padding * 2) * 1.15f);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Landscape takes the screen height rather than the width, minus the padding on both
            // sides.
            width = DeviceUtils.getScreenHeight(context) - padding * 2;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Leaves buttonTypeA as it was, which is defualt unless an earlier call changed it.
     */
    public ConfirmDialog setButtonA(String text, View.OnClickListener listener) {
        this.btnTextA = text;
        this.listenerA = listener;
        return this;
    }

    public ConfirmDialog setButtonA(String text, View.OnClickListener listener, ButtonType buttonTypeA) {
        this.btnTextA = text;
        this.listenerA = listener;
        this.buttonTypeA = buttonTypeA;
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener) {
        this.btnTextB = text;
        this.listenerB = listener;
        return this;
    }

    public ConfirmDialog setButtonB(String text, View.OnClickListener listener, ButtonType buttonTypeB) {
        this.btnTextB = text;
        this.listenerB = listener;
        this.buttonTypeB = buttonTypeB;
        return this;
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    private void setButtonType(ButtonType type, Button button) {
    }
}
