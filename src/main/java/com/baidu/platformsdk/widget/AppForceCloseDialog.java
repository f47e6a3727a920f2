/*
 * Dialog that cannot be dismissed by the user and inflates the "bdp_dialog_app_force_close"
 * layout. Its "close_btn" gets a handler and is made visible only when setButtonA supplied a
 * listener before onInflateView runs.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platformsdk.resource.ResourceUtil;

public class AppForceCloseDialog extends BaseDialog {

    private String apkSize;

    private View installBtn;
    private View.OnClickListener listener;

    public AppForceCloseDialog(Context context) {
        super(context);
        // Back presses cannot dismiss the dialog.
        setCancelable(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_app_force_close", "layout"), null);
        installBtn = root.findViewById(ResourceUtil.getResourceId(context, "close_btn", "id"));

        // Without a listener the button keeps the visibility set in the layout and has no handler.
        if (listener != null) {
            installBtn.setOnClickListener(listener);
            installBtn.setVisibility(View.VISIBLE);
        } 

        return root;
    }

    public AppForceCloseDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

}
