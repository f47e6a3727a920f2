/*
 * Footer bar with two states. In the loading state the progress bar is visible, a loading text is
 * shown and clicks are ignored. In the error state the progress bar is hidden, a failure text is
 * shown and a tap calls the retry listener. Each setter returns early when the bar is already in
 * its state. The child views are looked up in onFinishInflate, so the bar must be inflated from a
 * layout with those ids before either setter runs.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public class AmazingLoadingBar extends LinearLayout implements View.OnClickListener {

    /**
     * Starts as true, so setLoadingTip does nothing until setErrorTip has run once.
     */
    private boolean mLoading = true;

    private ProgressBar mProgressBar;
    private TextView mTip;
    private OnLoadRetryListener mListener;

    public AmazingLoadingBar(Context context) {
        super(context);
    }

    public AmazingLoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadRetryListener(OnLoadRetryListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views come from the inflated layout by resource name; if an id is absent, the field
        // stays null and the setters throw.
        mProgressBar = (ProgressBar) findViewById(ResourceUtil.getResourceId(getContext(), "progress_bar", "id"));
        mTip = (TextView) findViewById(ResourceUtil.getResourceId(getContext(), "progress_tip", "id"));
    }

    public void setLoadingTip() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mProgressBar.setVisibility(VISIBLE);
        mTip.setText(ResourceUtil.getResourceId(getContext(), "bdp_amazing_loading", "string"));
        // Removes the click handler so taps no longer reach onClick while loading.
        setOnClickListener(null);
    }

    public void setErrorTip() {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        mProgressBar.setVisibility(GONE);
        mTip.setText(ResourceUtil.getResourceId(getContext(), "bdp_amazing_loading_fail", "string"));
        // The bar is its own click handler, so a tap anywhere on it triggers a retry.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // onClick does not change the state; the bar stays in the error state until setLoadingTip
        // is called.
        if (mListener != null) {
            mListener.onLoadRetry();
        }
    }

    public interface OnLoadRetryListener {
        void onLoadRetry();
    }
}
