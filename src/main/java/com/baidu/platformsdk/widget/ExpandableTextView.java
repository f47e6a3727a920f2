/*
 * A TextView that switches between a collapsed line limit and 50 lines, and hides a bound control
 * view once measuring shows the text fits within the limit.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    private boolean isExpand = false;

    private int maxLine = 50;
    private int limitLine = 50;
    private View controlView;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getLineCount();
        // The control view is only ever hidden here and never shown again.
        if (controlView != null && count <= limitLine) {
            controlView.setVisibility(GONE);
        }
    }

    public void bind(View controlView, int limitLine) {
        this.controlView = controlView;
        this.limitLine = limitLine;
        setMaxLines(limitLine);
    }

    /**
     * After bind(view, 3), the first call raises the limit to 50 and returns true, and the next
     * call restores 3 and returns false.
     */
    public boolean changeExpandState() {
        if (isExpand) {
            isExpand = false;
            setMaxLines(limitLine);
        } else {
            isExpand = true;
            setMaxLines(maxLine);
        }
        invalidate();
        return isExpand;
    }
}
