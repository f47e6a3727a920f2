/*
 * A pay dialog that shows a tip text and a close button. setContent may run before or after
 * createView, so the text is applied by whichever of the two runs second.
 */
package com.baidu.platformsdk.pay.channel.balance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.dialog.PayDialog;

public final class BalanceTipDialog extends PayDialog {

    private View closeButton;
    private String title;
    private String tips;
    private TextView tipsView;

    public BalanceTipDialog(Context context) {
        super(context);
    }

    /**
     * Stores the text and, if the view already exists, updates it at once; otherwise createView
     * applies the stored text when it builds the view.
     */
    public final void setContent(String title, String content) {
        this.tips = content;
        this.title = title;
		if (tipsView != null) {
			tipsView.setText(tips);
		}
    }

    @Override
    public final void onClick(View v) {
        // Only the close button is given this listener, so any click that reaches here dismisses
        // the dialog.
        dismiss();
    }

    @Override
    public final boolean useFixedWidth() {
        return true;
	}

    @Override
    public final View createView(LayoutInflater inflater) {
        View view = inflater.inflate(
                ResourceUtil.getResourceId(context, "bdp_paycenter_layout_dialog_balance_can_pay", "layout"), null);

		// Views are looked up by resource name at runtime, so renaming the layout or these ids in
		// resources breaks the lookups.
		closeButton = view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_btn_dialog_close", "id"));
		tipsView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_layout_balance_tips", "id"));

        closeButton.setOnClickListener(this);

        if (tips != null) {
            tipsView.setText(tips);
        }

        return view;
    }
}
