/*
 * Base holder for list rows that registers itself as a view's click listener and reports its
 * stored position to an OnItemClickListener.
 */
package com.baidu.platformsdk.widget;

import android.view.View;

public abstract class NdListItemHolder implements View.OnClickListener {
    private OnItemClickListener mListener;
    /**
     * Stays -1 until setPosition is called, and whatever value it holds is what a click reports.
     */
    private int mPos = -1;

    public void applyClick(View view, OnItemClickListener listener) {
        view.setOnClickListener(this);
        mListener = listener;
    }

    public void setPosition(int pos) {
        mPos = pos;
    }

    public int getPosition() {
        return mPos;
    }

    public abstract void initView(View view);

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(mPos);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
