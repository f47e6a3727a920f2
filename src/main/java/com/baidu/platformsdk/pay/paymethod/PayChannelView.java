/*
 * Builds the payment-channel list for the cashier. It inflates a layout, shows manager.channels in
 * a ListView through ChannelAdapter, and records the tapped channel both here and in the manager.
 * The list height is fixed to the sum of its rows, so the ListView shows every row at once inside
 * the page. A tap marks the channel as selected, redraws the rows so only that one is checked and
 * highlighted, and reports it to the SelectCallback.
 */
package com.baidu.platformsdk.pay.paymethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.PayBodyView;
import com.baidu.platformsdk.pay.channel.PayChannel;

import java.util.List;

@SuppressLint("NewApi")
public final class PayChannelView {

    // 当前可选的所有支付方式
    List<PayChannel> channels;

    // 支付渠道适配器
    ChannelAdapter adapter;

    // 当前选中的支付方式
    PayChannel selectedChannel;

    // 支付方式显示控件
    private ListView listView;

    private PayChannelManager manager;

    // 是否锁定选项
    private boolean selectionLocked = false;

    // 是否开启优先支付渠道
    private boolean priorChannelOpen;
    // View控件所属Context
    Context context;

    private BaseController hostPage;
    public View rootView;
    private int channelStyle = 2;
    // 选择项目回调接口
    PayBodyView.SelectCallback callback;

    // 构造方法
    public PayChannelView(BaseController controller, PayChannelManager manager, PayBodyView.SelectCallback callback) {
        this.hostPage = controller;
        this.callback = callback;

        this.context = hostPage.getAppContext();

        this.manager = manager;
        channelStyle = 2;

        // priorChannelOpen ends up true only when the host has an active channel, the manager kept
        // a separate default, and the stored switch is on.
        if (!manager.channelHost.hasActiveChannel()) {
            priorChannelOpen = false;
        } else {
            // 存在默认渠道时才读取优先渠道开关
            priorChannelOpen = (manager.defaultChannel == null) ? false : manager.isPriorChannelOpen();
        }

        // The view is built right away, so the manager must already hold its channel list.
        createView();
    }

    /**
     * Must run before selectChannel, which uses the adapter created here.
     */
    public final void createView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getResourceId(context, "bdp_paycenter_layout_channel_new", "layout"), null);

        listView = (ListView)rootView.findViewById(ResourceUtil.getResourceId(context, "bdp_lv_paychannel", "id"));

        // This shares the manager's list object: changes to its contents appear after
        // notifyDataSetChanged, but assigning a new list to manager.channels does not. getCount
        // calls size() on it, so it must not be null.
        channels = manager.channels;

        // 设置列表项的内容
        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        // 计算ListView的高度，并设置
        measureListHeight(listView);

        // 注册监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                // The adapter maps each position to the same index in channels.
                selectedChannel = channels.get(position);
                selectChannel(selectedChannel);
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    // The first argument is always null here; only the channel is passed.
                    callback.onVoucherSelected(null, selectedChannel);
                }
            }
        });
    }

    /**
     * Holds one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    final class ViewHolder {

        ImageView markView;
        ImageView iconView;
        TextView nameView;
        TextView descView;
        CheckBox checkBox;

        private ViewHolder() {
        }
    }

    // 适配器
    final class ChannelAdapter
            extends BaseAdapter {

        @Override
        public final int getCount() {
            return channels.size();
        }

        @Override
        public final Object getItem(int pos) {
            return channels.get(pos);
        }

        @Override
        public final long getItemId(int pos) {
            return pos;
        }

        @Override
        public final View getView(int pos, View view, ViewGroup group) {
            // A recycled row reuses the holder stored in its tag; a new row is inflated and gets a
            // new holder attached.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "bdp_paycenter_paymode_item", "layout"), null);
                holder = new ViewHolder();
                holder.markView = (ImageView)view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_iv_payment_ic_mark", "id"));
                holder.iconView = (ImageView)view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_iv_payment_icon", "id"));
                holder.nameView = (TextView)view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_tv_payment_text", "id"));
                holder.descView = (TextView)view.findViewById(ResourceUtil.getResourceId(context, "bdp_paycenter_tv_specialofferdesc_text", "id"));
                holder.checkBox = (CheckBox)view.findViewById(ResourceUtil.getResourceId(context, "bdp_checkbox_paychannel", "id"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            PayChannel channel = channels.get(pos);
            holder.iconView.setImageResource(ResourceUtil.getResourceId(context, ChannelIcons.getIconName(channels.get(pos).code), "drawable"));
            holder.nameView.setText(channels.get(pos).name);

            // 渠道描述信息，单独处理
            String desc = channels.get(pos).remark;
            // The description line is shown only for channels with a non-empty remark.
            if (!TextUtils.isEmpty(desc)) {
                holder.descView.setText(desc);
                holder.descView.setVisibility(View.VISIBLE);
            }
            // A resource id of 0 means the channel type has no mark.
            int markResId = ChannelIcons.getMarkResId(context, channels.get(pos));
            if (markResId != 0) {
                holder.markView.setImageResource(markResId);
                holder.markView.setVisibility(View.VISIBLE);
            }

            // Selection is matched by reference, so selectedChannel must be the same object that
            // sits in channels. The selected row gets a light blue background and a checked box,
            // and every other row white and unchecked.
            if (channel == selectedChannel) {
                holder.checkBox.setChecked(true);
                view.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }
            return view;
        }

    }

    // 计算ListView的高度，并设置
    private static void measureListHeight(ListView mListView) {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return;
        }
        int i = 0;
        int totalHeight = 0;
        for (int len = adapter.getCount(); i < len; i++) {
            View listItem = adapter.getView(i, null, mListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    /**
     * Updates both this view's selection and the manager's, then redraws the rows; unlike a tap,
     * it does not call the SelectCallback.
     */
    public final void selectChannel(PayChannel channel) {
        selectedChannel = channel;
        manager.selectedChannel = channel;
        adapter.notifyDataSetChanged();
    }
}
