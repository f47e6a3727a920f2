/*
 * Presents the final payment outcome in a dialog that cannot be cancelled. The constructor stores
 * the status, description, optional bonus text and back-button listener, and onInflateView builds
 * the view from a layout found by resource name. The status picks the title text, and for success
 * and submit a non-empty bonus swaps the plain tip line for an activity line. The back key is
 * ignored, so the supplied listener on the back button is the only exit the dialog itself wires
 * up.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.perf.PerformanceTag;
import com.baidu.platformsdk.perf.PerformanceTagManager;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.widget.BaseDialog;

/**
 * Dialog showing the pay result status.
 */
public final class PayResultDialog extends BaseDialog {

    /**
     * Selects which branch of onInflateView fills the views; a null value would make the switch
     * there throw.
     */
    private PayResultStatus type;
    /**
     * Styled text for the tip line; the caller may already have added color spans, such as the
     * highlighted amount on success.
     */
    private Spannable desc;
    /**
     * Promotion text; when null or empty the tip line is shown instead of the activity line.
     */
    private String bonus;
    private View.OnClickListener backListener;

    private TextView titleView;
    private TextView tipView;
    private TextView activityView;
    private Button backButton;

    public PayResultDialog(Context context, 
    					   PayResultStatus type, 
    					   Spannable desc, 
    					   String bonus,
            			   View.OnClickListener backListener) {
        // The theme is looked up by name at run time, so a style with that name must exist among
        // the app's resources.
        super(context, ResourceUtil.getResourceId(context, "bdp_pay_result_dialog_style", "style"));
        this.type = type;
        this.desc = desc;
        this.bonus = bonus;
        this.backListener = backListener;
        // Together with the empty onBackPressed below, this keeps the back key and outside touches
        // from closing the dialog.
        this.setCancelable(false);
    }

    @Override
    public final View onInflateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(ResourceUtil.getResourceId(context, "bdp_dialog_pay_result_notify", "layout"), null);
        titleView = (TextView)rootView.findViewById(ResourceUtil.getResourceId(context, "txt_type", "id"));
        tipView =  (TextView)rootView.findViewById(ResourceUtil.getResourceId(context, "txt_tip", "id"));
        activityView = (TextView)rootView.findViewById(ResourceUtil.getResourceId(context, "txt_activity", "id"));
        backButton = (Button)rootView.findViewById(ResourceUtil.getResourceId(context, "btn_back", "id"));

        // Only the success and submit branches toggle visibility; the fail group leaves the tip
        // and activity views as the layout declares them.
        switch (type) {
        case success:
            titleView.setTextColor(Color.parseColor("#ff333333"));
            titleView.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_pay_result_notify_success", "string"));

            if (TextUtils.isEmpty(bonus)) {
                tipView.setVisibility(View.VISIBLE);
                activityView.setVisibility(View.GONE);
                tipView.setText(desc);
            } else {
                // A performance tag is queued whenever bonus text is shown, here and in the submit
                // branch.
                PerformanceTagManager.enqueue(getContext(), PerformanceTag.create(42));
                tipView.setVisibility(View.GONE);
                activityView.setVisibility(View.VISIBLE);
                activityView.setText(bonus);
            }

            break;

        case fail:
        case cancel:
        case notSupport:
            titleView.setTextColor(Color.parseColor("#ff333333"));
            titleView.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_pay_result_notify_fail", "string"));
            tipView.setText(desc);
            break;

        case submit:
            titleView.setTextColor(Color.parseColor("#ff333333"));
            // For submit the tip comes from a fixed string resource, so the desc field is ignored
            // in this branch.
            if (TextUtils.isEmpty(bonus)) {
                titleView.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_pay_result_notify_submit", "string"));
                tipView.setVisibility(View.VISIBLE);
                activityView.setVisibility(View.GONE);
                tipView.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_pay_result_notify_submit_tip", "string"));
            } else {
                PerformanceTagManager.enqueue(getContext(), PerformanceTag.create(42));
                titleView.setText(ResourceUtil.getResourceId(context, "bdp_paycenter_pay_result_notify_submit_activity", "string"));
                tipView.setVisibility(View.GONE);
                activityView.setVisibility(View.VISIBLE);
                activityView.setText(bonus);
            }
            break;
        }

        // The listener is attached as given; a null listener leaves the button with no action.
        backButton.setOnClickListener(backListener);
        
        return rootView;
    }

    /**
     * Left empty so the back key has no effect while the dialog is showing.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onScreenOrientationChanged() {
        // Fixes the width at 278 dp converted to pixels for the current density and lets the
        // height follow the content.
        getWindow().setLayout(DeviceUtils.dpToPx(context, 278f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
