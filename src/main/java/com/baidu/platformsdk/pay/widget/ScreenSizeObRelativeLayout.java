/*
 * Detects the soft keyboard opening or closing by comparing each measured height with the previous
 * one. This only happens when DeviceUtils.getDeviceType returns 0. A shrink or growth of more than
 * 100dp flips keyboardVisible, but only if the state actually changes. Each flip posts a message
 * delayed by 50ms to a main-thread Handler, which reports the state to the listener at delivery
 * time.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.baidu.platformsdk.utils.DeviceUtils;

/**
 * 监听容器大小及键盘弹出收起的相对布局容器<br/>
 * 
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {
    private int lastHeight;
    private boolean keyboardVisible = false;
    private Handler handler;
    private OnInputSoftModeListener softModeListener;

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
        initHandler(context);
    }

    private void initHandler(Context context) {
        // The handler runs on the main looper and reads keyboardVisible when the message is
        // delivered, not when it was posted.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != softModeListener) {
                    softModeListener.onSoftModeChanged(keyboardVisible);
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (DeviceUtils.getDeviceType(getContext()) == 0) {

            int currentHeight = getMeasuredHeight();

            // 记录上次测量过的容器高度
            if (0 == lastHeight) {
                lastHeight = currentHeight;
                return;
            }

            // 键盘收起
            if (lastHeight < currentHeight) {
                // 高度变化超过100dp才视为键盘事件
                if (currentHeight - lastHeight > DeviceUtils.dpToPx(getContext(), 100.0F) && keyboardVisible) {
                    keyboardVisible = false;
                    // Any pending report is removed before a new one is posted, so quick flips
                    // within 50ms produce one callback with the final state.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 50);
                }

            }
            // 键盘弹出
            else if (lastHeight > currentHeight) {
                // 高度变化超过100dp才视为键盘事件
                if (lastHeight - currentHeight > DeviceUtils.dpToPx(getContext(), 100.0F) && !keyboardVisible) {
                    keyboardVisible = true;
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 50);
                }
            }
            // The baseline moves on every measure, so a change counts only if it exceeds 100dp
            // within a single measure step.
            lastHeight = currentHeight;
        }
    }

    public void setOnInputSoftModeListener(OnInputSoftModeListener listener) {
        softModeListener = listener;
    }

    /**
     * 输入法模式变更监听
     * 
     */
    public interface OnInputSoftModeListener {

        /**
         * @param isOpened
         *            是否为软键盘展开模式
         */
        public void onSoftModeChanged(boolean isOpened);
    }
}
