package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 配合 {@link AmazingAdapter} 的列表：顶部可固定当前分组的头部（{@link #setPinnedHeaderView(View)}），
 * 底部的 {@link AmazingLoadingBar}（布局 bdp_amazing_loading_bar）显示加载中/加载失败（点击重试），没有更多页时移除。
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {

    private AmazingAdapter adapter;

    private View headerView;
    private boolean headerViewVisible;
    private int headerViewWidth;
    private int headerViewHeight;

    private AmazingLoadingBar loadingBar;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置固定在顶部的分组头部 */
    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * 按第一个可见行的状态放置固定头部：不显示、显示在顶部，或被下一组的头部向上推
     */
    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case AmazingAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                }
                headerViewVisible = true;
                break;
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int bottom = firstView == null ? headerViewHeight : firstView.getBottom();
                int y = bottom < headerViewHeight ? bottom - headerViewHeight : 0;
                int alpha = headerViewHeight == 0 ? 255 : 255 * (headerViewHeight + y) / headerViewHeight;
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
                }
                headerViewVisible = true;
                break;
            default:
                headerViewVisible = false;
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * @param adapter 必须是 {@link AmazingAdapter}
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!(adapter instanceof AmazingAdapter)) {
            throw new IllegalArgumentException(AmazingListView.class.getSimpleName()
                    + " must use adapter of type " + AmazingAdapter.class.getSimpleName());
        }
        if (this.adapter != null) {
            this.adapter.setHasMorePagesListener(null);
            setOnScrollListener(null);
        }
        this.adapter = (AmazingAdapter) adapter;
        this.adapter.setHasMorePagesListener(this);
        setOnScrollListener(this.adapter);
        if (loadingBar == null) {
            loadingBar = (AmazingLoadingBar) LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getResourceId(getContext(), "bdp_amazing_loading_bar", "layout"), this, false);
            loadingBar.setOnLoadRetryListener(new AmazingLoadingBar.OnLoadRetryListener() {
                @Override
                public void onLoadRetry() {
                    // 重新请求失败的那一页
                    AmazingListView.this.adapter.notifyMayHaveMorePages();
                    AmazingListView.this.adapter.onNextPageRequestedWrapper(AmazingListView.this.adapter.page + 1);
                }
            });
        }
        if (getFooterViewsCount() == 0) {
            addFooterView(loadingBar, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void noMorePages() {
        if (loadingBar != null && getFooterViewsCount() > 0) {
            removeFooterView(loadingBar);
        }
    }

    @Override
    public void mayHaveMorePages() {
        if (loadingBar != null) {
            if (getFooterViewsCount() == 0) {
                addFooterView(loadingBar, null, false);
            }
            loadingBar.setLoadingTip();
        }
    }

    @Override
    public void tipLoadFail() {
        if (loadingBar != null) {
            loadingBar.setErrorTip();
        }
    }
}
