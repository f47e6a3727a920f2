/*
 * A reference-counted loading dialog. Each loadStatusShow increments a counter under a lock,
 * updates the message and shows the dialog if it is hidden. Each loadStatusHide decrements the
 * counter, clamps it at zero and dismisses the dialog only when the count reaches zero. Text set
 * before inflation is held in des and applied when the view is built.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public class LoadingDialog extends BaseDialog {

    /**
     * Holds a pending message until the view is inflated, and is cleared once applied so it isn't
     * applied again.
     */
    private String des;
    private TextView txtDes;
    private Object sync = new Object();
    private int loadingCount;

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "bdp_loading_dialog_style", "style"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getResourceId(getContext(), "bdp_dialog_loading", "layout"), null);
        txtDes = (TextView) view.findViewById(ResourceUtil.getResourceId(getContext(), "txtDes", "id"));
        if (!TextUtils.isEmpty(des)) {
            txtDes.setText(des);
            des = null;
        }
        return view;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
        // The fixed 150 dp square is applied after super.show(), to the window that is now
        // showing.
        getWindow().setLayout(DeviceUtils.dp2px(context, 150.0f), DeviceUtils.dp2px(context, 150.0f));
    }

    private void setDescribeText(String des) {
        this.des = des;
        if (txtDes != null) {
            txtDes.setText(des);
        }
    }

    private void setDescribeText(int desId) {
        String des = getContext().getString(desId);
        setDescribeText(des);
    }

    public final void loadStatusShow(String text) {
        synchronized (sync) {
            // Overlapping callers nest. Show, show, hide leaves the count at 1 and the dialog
            // still up; a second hide drops the count to 0 and dismisses it.
            loadingCount++;
            if (loadingCount > 0) {
                if (TextUtils.isEmpty(text)) {
                    // Empty text falls back to the string resource named bdp_dialog_loading.
                    setDescribeText(ResourceUtil.getResourceId(getContext(), "bdp_dialog_loading", "string"));
                } else {
                    setDescribeText(text);
                }
                if (!isShowing()) {
                    show();
                }
            }
        }
    }

    public final void loadStatusShow(int textContentId) {
        String content = null;
        // An id of 0 is treated as no text, which gives the default message.
        if (textContentId != 0) {
            content = getContext().getString(textContentId);
        }
        loadStatusShow(content);
    }

    public final void loadStatusHide() {
        synchronized (sync) {
            loadingCount--;
            // Extra hides clamp the count at 0, so a later show still brings the dialog back.
            if (loadingCount < 0) {
                loadingCount = 0;
            }
            if (loadingCount == 0) {
                if (isShowing()) {
                    dismiss();
                }
            }
        }
    }
}
