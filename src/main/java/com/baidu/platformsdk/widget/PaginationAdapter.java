/*
 * Keeps the rows of a paged list in one growing list and connects page results to the list's
 * footer. Subclasses request the pages. Each success goes to onReceiveSuccess, which appends the
 * parsed rows, advances the page and reports whether more pages follow. Each failure goes to
 * onReceiveFail, which only reports it. Rows are built and rebound through NdListItemHolder
 * objects stored in each row view's tag.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的适配器：每页数据由子类请求，请求结果交给 {@link #onReceiveSuccess(Object)} / {@link #onReceiveFail()}；
 * 行视图由子类创建，并通过 {@link NdListItemHolder} 绑定数据。列表没有分组（只有一个不显示头部的分组）。
 */
public abstract class PaginationAdapter extends AmazingAdapter implements NdListItemHolder.OnItemClickListener {

    private final List<Object> items = new ArrayList<Object>();

    public PaginationAdapter(Context context) {
        super(context);
    }

    /** 把一行的数据绑定到 holder 上 */
    public abstract void bindData(int position, Object data, NdListItemHolder holder);

    /** 重用行视图前解除它原来的绑定 */
    public abstract void unbindData(NdListItemHolder holder);

    /** 为新建的行视图创建 holder */
    public abstract NdListItemHolder initHolder(View holderView);

    /** 新建一个行视图 */
    public abstract View inflateView();

    /** 从一页的请求结果中取出这一页的数据 */
    public abstract List parse(Object data);

    /** 请求结果之后是否还有下一页 */
    public abstract boolean hasMorePage(Object data);

    /**
     * 一页数据加载成功：追加到列表末尾，页码加一，并告知是否还有下一页
     */
    public void onReceiveSuccess(Object data) {
        // For example, a first page of 20 rows with more to come leaves 20 items and a loading
        // footer. A later page that parses to an empty list with no more pages leaves the 20 items
        // and removes the footer.
        List list = parse(data);
        if (list != null) {
            items.addAll(list);
        }
        // The page advances even when parse returns null, so that page is not requested again.
        nextPage();
        if (hasMorePage(data)) {
            notifyMayHaveMorePages();
        } else {
            notifyNoMorePages();
        }
        notifyDataSetChanged();
        onEmptyView(items.isEmpty());
    }

    /**
     * 一页数据加载失败
     */
    public void onReceiveFail() {
        // The page is not advanced, so a retry asks for the same page, and rows already loaded
        // stay.
        notifyLoadFail();
        onEmptyView(items.isEmpty());
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    protected void reset() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        NdListItemHolder holder;
        if (convertView == null) {
            convertView = inflateView();
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NdListItemHolder) convertView.getTag();
            // The recycled view's old binding is released before it is bound to its new row.
            unbindData(holder);
        }
        // The holder now carries this row's position, not the one it was last bound to.
        holder.setPosition(position);
        bindData(position, getItem(position), holder);
        return convertView;
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /** 只有第 0 组，从第 0 行开始；其余组不存在，返回 -1 */
    @Override
    public int getPositionForSection(int section) {
        return section == 0 ? 0 : -1;
    }
}
