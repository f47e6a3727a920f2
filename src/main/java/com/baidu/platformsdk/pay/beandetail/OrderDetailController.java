/*
 * Builds the consumption order screen: a title bar that is swapped to match the orientation, an
 * order list backed by OrderDetailAdapter, and an empty-state text. createView must run before
 * onViewCreated, which relies on the list and empty text it looks up. onViewCreated connects the
 * adapter, registers the empty-state listener and starts loading. Back and close both end the
 * screen through the controller manager.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.callback.ResultCallback;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.widget.AmazingListView;

public final class OrderDetailController extends BaseController implements View.OnClickListener {
    private OrderDetailAdapter adapter;
    protected LayoutInflater inflater;
    private AmazingListView orderListView;
    private FrameLayout titleFrame;
    private TextView titleText;
    private View backButton;
    private View closeButton;
    private TextView emptyText;

    public OrderDetailController(ControllerManager manager) {
        super(manager);
    }

    @Override
    public final View createView(Activity activity) {
        // The inflater is stored before refreshTitle runs, because refreshTitle uses it to inflate
        // the title bar.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtil.getResourceId(getAppContext(), "bdp_view_controller_pay_order_detail", "layout"), null);
        this.inflater = LayoutInflater.from(getAppContext());
        this.titleFrame = (FrameLayout) rootView.findViewById(ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_title_frame", "id"));
        this.orderListView = (AmazingListView) rootView.findViewById(ResourceUtil.getResourceId(getAppContext(), "alsv_order", "id"));
        this.emptyText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(getAppContext(), "txt_empty", "id"));
        refreshTitle();
        return rootView;
    }

    @Override
    public final void onOrientationChanged() {
        // Rebuilds the title bar so the layout matching the new orientation is used.
        refreshTitle();
        super.onOrientationChanged();
    }

    @Override
    public final void onViewCreated(Activity activity, View rootView) {
        this.adapter = new OrderDetailAdapter(getAppContext());
        this.orderListView.setAdapter(this.adapter);
        // The listener is set before startLoad so the first load result can already switch between
        // the list and the empty text.
        this.adapter.emptyListener = new ResultCallback() {
            @Override
            public final void onResult(boolean isEmpty) {
                // Exactly one of the empty text and the list is visible at a time.
                if (isEmpty) {
                    OrderDetailController.this.emptyText.setVisibility(View.VISIBLE);
                    OrderDetailController.this.orderListView.setVisibility(View.GONE);
                    return;
                }
                OrderDetailController.this.emptyText.setVisibility(View.GONE);
                OrderDetailController.this.orderListView.setVisibility(View.VISIBLE);
            }
        };
        this.adapter.startLoad();
        super.onViewCreated(activity, rootView);
    }

    /**
     * Replaces the title bar's contents, then looks up the title, back and close views again,
     * since the old ones were removed with the previous layout.
     */
    private void refreshTitle() {
        int titleLayout;
        // getOrientation returning 1 selects the "_land" title layout; any other value selects the
        // default one.
        if (DeviceUtils.getOrientation(getAppContext()) == 1) {
            titleLayout = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_title_land", "layout");
        } else {
            titleLayout = ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_title", "layout");
        }
        this.titleFrame.removeAllViews();
        this.titleFrame.addView(this.inflater.inflate(titleLayout, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.titleText = (TextView) this.titleFrame.findViewById(ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_tv_title", "id"));
        this.backButton = this.titleFrame.findViewById(ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_btn_back", "id"));
        this.closeButton = this.titleFrame.findViewById(ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_iv_close", "id"));
        this.titleText.setText(ResourceUtil.getResourceId(getAppContext(), "bdp_paycenter_order_list_title_consume", "string"));
        this.backButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View clickedView) {
        // Back and close act the same way: both finish the manager.
        if (clickedView == this.backButton || clickedView == this.closeButton) {
            super.manager.finish();
        }
    }
}
