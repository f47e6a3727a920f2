/*
 * Paged ListView that registers itself as its adapter's page listener and makes that adapter its
 * scroll listener. The adapter drives paging, and the view keeps its single loading footer in
 * step. The adapter reports more pages, no more pages or a failed load, and the view adds, removes
 * or switches the footer. Tapping the failed footer asks the adapter for the same page again.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 配合 {@link AmazingAdapter} 的分页列表：底部的 {@link AmazingLoadingBar}（布局 bdp_amazing_loading_bar）
 * 显示加载中/加载失败（点击重试），没有更多页时移除。
 */
public class AmazingListView extends ListView implements AmazingAdapter.HasMorePagesListener {

    private AmazingAdapter adapter;

    private AmazingLoadingBar loadingBar;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 滚动时由 AmazingAdapter 调用。SDK 的分页列表（{@link PaginationAdapter}）只有一个不显示头部的分组，
     * 没有要固定在顶部的分组头部，所以这里不做什么
     */
    public void configureHeaderView(int position) {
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
        // The previous adapter is detached first so it stops getting scroll events and page
        // callbacks from this view.
        if (this.adapter != null) {
            this.adapter.setHasMorePagesListener(null);
            setOnScrollListener(null);
        }
        this.adapter = (AmazingAdapter) adapter;
        this.adapter.setHasMorePagesListener(this);
        setOnScrollListener(this.adapter);
        if (loadingBar == null) {
            // The footer is inflated once, with this list as parent but not attached, so it gets
            // list layout parameters. It is reused for every later adapter.
            loadingBar = (AmazingLoadingBar) LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getResourceId(getContext(), "bdp_amazing_loading_bar", "layout"), this, false);
            loadingBar.setOnLoadRetryListener(new AmazingLoadingBar.OnLoadRetryListener() {
                @Override
                public void onLoadRetry() {
                    // 重新请求失败的那一页
                    AmazingListView.this.adapter.notifyMayHaveMorePages();
                    // After a failed load the adapter's page has not advanced, so page + 1 is the
                    // page that failed. notifyMayHaveMorePages runs first so the footer goes back
                    // to its loading tip before the request.
                    AmazingListView.this.adapter.onNextPageRequestedWrapper(AmazingListView.this.adapter.page + 1);
                }
            });
        }
        // This check stops a second setAdapter from adding a duplicate footer. The footer is added
        // before super.setAdapter, which older platform versions require, and it is not
        // selectable.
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
