/*
 * A full-size overlay that switches between a loading indicator and a network-error panel with a
 * retry button, both inflated from a layout resource found by name. showProgress and showError
 * toggle which panel shows and set the background. showErrorMessage and setBtnText fall back to
 * default strings when given blank text. A retry click clears the error flag, goes back to the
 * loading state and then calls the registered OnRetryListener.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

public class PayCenterLoadingView extends FrameLayout {
    // 加载控件
    private LinearLayout progressLayout;
    // 网络错误提示控件
    private LinearLayout netErrorLayout;
    // 重试按钮
    private Button retryButton;
    // 提示图片
    private ImageView errorImage;
    // 提示文字
    private TextView errorText;

    // 提示文字
    private int errorTipResId;
    // 重试按钮文字
    private int retryTextResId;

    /**
     * Only showError sets this, and only a retry click clears it. showProgress on its own leaves
     * it unchanged.
     */
    public boolean showingError = false;

    // 重试接口
    private OnRetryListener retryListener;
    // 上下文
    private Context context;

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public PayCenterLoadingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        // Inflating with attachToRoot true adds the layout's views under this FrameLayout, and the
        // lookups below search that tree.
        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getResourceId(this.context,
                        "bdp_paycenter_loading_view", "layout"),
                this, true);

        progressLayout = (LinearLayout) view
                .findViewById(ResourceUtil.getResourceId(this.context,
                        "bdp_paycenter_layout_progress", "id"));
        netErrorLayout = (LinearLayout) view
                .findViewById(ResourceUtil.getResourceId(this.context,
                        "bdp_paycenter_layout_net_error", "id"));

        retryButton = (Button) view.findViewById(ResourceUtil
                .getResourceId(this.context, "bdp_paycenter_btn_retry", "id"));
        errorImage = (ImageView) view.findViewById(ResourceUtil
                .getResourceId(this.context, "bdp_paycenter_iv_network_error", "id"));
        errorText = (TextView) view.findViewById(ResourceUtil
                .getResourceId(this.context, "bdp_paycenter_tv_network_error", "id"));

        // Default string ids are resolved once here and used later when given text is blank.
        errorTipResId = ResourceUtil.getResourceId(this.context,
                "bdp_paycenter_tip_payment_network_error", "string");
        retryTextResId = ResourceUtil.getResourceId(this.context,
                "bdp_paycenter_retry", "string");

        retryButton.setOnClickListener(new RetryClickListener());
        // Setting a click listener, even a null one, makes this view clickable. Touches on empty
        // areas are then consumed and do not reach views behind the overlay.
        setOnClickListener(null); // 拦截空白区域触摸事件
        setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // The loading state is see-through. The error state below uses the opaque "bdp_bg" color.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public final void showError() {
        showingError = true;
        setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        setBackgroundColor(ResourceUtils.getColorResource(context, "bdp_bg"));
    }

    public final void showErrorMessage(String msg) {
        showError();
        // The message must not be null. Text that is empty or only whitespace shows the default
        // network-error tip.
        if (TextUtils.isEmpty(msg.trim())) {
            errorText.setText(errorTipResId);
        } else {
            errorText.setText(msg);
        }
    }

    public void setErrorImg(int resId) {
        errorImage.setImageResource(resId);
    }

    public void setBtnText(String Text) {
        if (null == retryButton) {
            return;
        }
        // Text that is blank after trimming falls back to the default retry label. The text must
        // not be null.
        if (TextUtils.isEmpty(Text.trim())) {
            retryButton.setText(retryTextResId);
        } else {
            retryButton.setText(Text);
        }
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.retryListener = listener;
    }

    /**
     * 重试接口
     */
    public interface OnRetryListener {
        public void onRetry();
    }

    /**
     * 重试点击监听
     */
    final class RetryClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // The listener is called last, so it can call showError again after the switch to
            // loading.
            showingError = false;
            showProgress();

            if (null != retryListener) {
                retryListener.onRetry();
            }
        }

    }
}
