/*
 * Base for cashier pages, run as a ChildController. createView inflates the main frame and title
 * bar, and onViewCreated finds the loading view, content area, title and buttons, then shows
 * progress. It then calls onPayFinished on the host if the host has already started, or
 * onDataReady otherwise. The first dispatchResult builds the content once through the subclass
 * hooks in a fixed order: beforeBuild, layout inflation, attachContent, onContentBuilt. The
 * loading view is hidden only after that. Back and close clicks go to the host's close
 * confirmation or the manager's back handling.
 */
package com.baidu.platformsdk.pay.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.config.AppConfig;
import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerManager;
import com.baidu.platformsdk.pay.marquee.NoticeData;
import com.baidu.platformsdk.pay.marquee.NoticeView;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.resource.ResourceUtil;

public abstract class PayBasePage extends ChildController {
    protected PayCenterLoadingView loadingView;
    public Activity activity;
    protected LayoutInflater inflater;
    protected ScreenSizeObRelativeLayout mainFrame;
    /**
     * Bound to the activity's main looper; disableClickBriefly and SoftInputListener post through
     * it.
     */
    protected Handler mainHandler;
    protected View backButton;
    protected View closeButton;
    private FrameLayout titleFrame;
    private LinearLayout contentLayout;
    private TextView titleText;
    private String title;
    /**
     * Read when content is built, so it must be set before the first dispatchResult to take
     * effect.
     */
    public boolean useSingleLayout;
    /**
     * Guards buildContent so content is built only once per page.
     */
    private boolean contentBuilt = false;
    private CashierDialog pageHost;
    private NoticeView activityView;
    public View rootView;
    private LinearLayout activityArea;

    public PayBasePage(ControllerManager manager, CashierDialog pageHost) {
        super(manager, pageHost);
        // The page keeps the manager's activity, not the one later passed to createView.
        this.activity = manager.activity;
        this.mainHandler = new Handler(activity.getMainLooper());
        this.pageHost = pageHost;
    }

    @Override
    public final View createView(Activity activity) {
        // inflater is set here and used by buildContent, so createView must run before the first
        // dispatchResult.
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater.inflate(ResourceUtil
                .getResourceId(activity, "bdp_paycenter_main_frame", "layout"), null);
        mainFrame = (ScreenSizeObRelativeLayout) rootView
                .findViewById(ResourceUtil.getResourceId(
                        this.activity, "bdp_paycenter_layout_main_frame", "id"));
        titleFrame = (FrameLayout) rootView.findViewById(ResourceUtil.getResourceId(this.activity,
                "bdp_paycenter_title_frame", "id"));
        int titleId = ResourceUtil
                .getResourceId(this.activity,
                        "bdp_paycenter_title", "layout");
        titleFrame.addView(inflater.inflate(titleId, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        return rootView;
    }

    @Override
    public final void onViewCreated(Activity activity, View view) {
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtil.getResourceId(
                this.activity, "bdp_paycenter_loading_bar", "id"));
        contentLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(
                this.activity, "bdp_paycenter_layout_content", "id"));
        titleText = (TextView) rootView.findViewById(ResourceUtil.getResourceId(
                this.activity, "bdp_paycenter_tv_title", "id"));
        // The title can be set before this view exists (PayContentPage does it in its
        // constructor); refreshTitle skips the text while titleText is null, so it is applied
        // here.
        refreshTitle();
        backButton = rootView.findViewById(ResourceUtil.getResourceId(
                this.activity, "bdp_paycenter_btn_back", "id"));
        closeButton = rootView.findViewById(ResourceUtil.getResourceId(
                this.activity, "bdp_paycenter_iv_close", "id"));
        // INVISIBLE keeps the button's space in the layout while hiding it; its listener is still
        // attached.
        closeButton.setVisibility(View.INVISIBLE);
        ClickHandler handler = new ClickHandler();
        backButton.setOnClickListener(handler);
        closeButton.setOnClickListener(handler);
        loadingView.showProgress();
        // If the host has already started, the page hands off to onPayFinished and skips
        // onDataReady.
        if (pageHost.started) {
            pageHost.onPayFinished();
        } else {
            onDataReady();
        }
    }

    protected void onDataReady() {

    }

    private void refreshTitle() {
        String titleStr = "";
        if (!TextUtils.isEmpty(title)) {
            titleStr = title;
        }
        // In SPECIAL mode the suffix is appended, so "Pay" shows as "Pay(DEBUG)" and an empty
        // title shows as "(DEBUG)".
        if (AppConfig.errorMode == LoginSession.SessionMode.SPECIAL) {
            titleStr += "(DEBUG)";
        }
        if (titleText != null) {
            titleText.setText(titleStr);
        }
    }

    /**
     * The flag and the lock together ensure repeated results build the content once; later results
     * do not rebuild it.
     */
    private synchronized void buildContent() {
        if (!contentBuilt) {
            contentLayout.removeAllViews();
            beforeBuild();
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    useSingleLayout ? singleLayoutId() : multiLayoutId(), null);
            contentLayout.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            attachContent(contentLayout);
            onContentBuilt();
            // The progress view is hidden only after subclasses have attached and bound their
            // content.
            loadingView.setVisibility(View.GONE);
            contentBuilt = true;
        }
    }

    protected abstract void beforeBuild();

    protected abstract int singleLayoutId();

    protected abstract int multiLayoutId();

    protected abstract void onContentBuilt();

    protected abstract void attachContent(ViewGroup contentLayout);

    @Override
    public final <T> void dispatchResult(T data) {
        super.dispatchResult(data);
        buildContent();
    }

    /**
     * Re-enables the view after 1000 ms on the main handler, which blocks repeated taps in that
     * window.
     */
    public final void disableClickBriefly(final View v) {
        v.setClickable(false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 1000);
    }

    public final void onBackClicked() {
        manager.hideKeyboard();
        // When isBackAllowed returns true, back asks for close confirmation; with the default
        // false it goes to the manager's back handling.
        if (isBackAllowed()) {
            pageHost.showCloseConfirm();
        } else {
            manager.onBackPressed();
        }
    }

    protected boolean isBackAllowed() {
        return false;
    }

    final class ClickHandler implements View.OnClickListener {
        public void onClick(View v) {
            // Close always asks for confirmation, while back goes through onBackClicked and its
            // check.
            if (v == closeButton) {
                pageHost.showCloseConfirm();
            } else if (v == backButton) {
                onBackClicked();
            }
        }
    }

    protected void setTitle(String title) {
        this.title = title;
        refreshTitle();
    }

    /**
     * rootView must already exist, so this works only after createView.
     */
    protected void showActivityArea(NoticeData data) {
        activityArea = (LinearLayout) rootView.findViewById(ResourceUtil.getResourceId(this.activity,
                "bdp_paycenter_layout_content_activity_area", "id"));
        activityView = new NoticeView(activity, data);
        activityArea.addView(activityView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Non-empty notices clear the title, leaving either an empty title or "(DEBUG)" in SPECIAL
        // mode.
        if (!data.notices.isEmpty()) {
            title = "";
            refreshTitle();
        }
    }

    protected void setActivityVisible(boolean visible) {
        // Does nothing until showActivityArea has created the notice view.
        if (activityView != null) {
            activityView.setVisibility(visible);
        }
    }

}
