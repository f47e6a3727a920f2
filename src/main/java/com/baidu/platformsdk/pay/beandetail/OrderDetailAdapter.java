/*
 * Shows the logged-in user's consumption orders as a paged list where tapping a row expands its
 * details. The base PaginationAdapter asks for each page through onNextPageRequested, which sends
 * a ConsumeOrderListRequest for the current month and hands the result back through
 * onReceiveSuccess or onReceiveFail. parse pulls the order list out of each page, and hasMorePage
 * decides whether another page is wanted. bindData fills each row and uses selectedPosition to
 * decide which single row shows its detail area. Whether the list is empty is passed on to
 * emptyListener, which the owning screen sets.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.callback.ResultCallback;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;
import com.baidu.platformsdk.pay.order.ConsumeOrder;
import com.baidu.platformsdk.pay.order.ConsumeOrderListRequest;
import com.baidu.platformsdk.pay.order.ConsumeOrderPage;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DateUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.NdListItemHolder;
import com.baidu.platformsdk.widget.PaginationAdapter;

import java.util.Date;
import java.util.List;

public final class OrderDetailAdapter extends PaginationAdapter {
    /**
     * Index of the one expanded row, or -1 when every row is collapsed; the constructor sets -1
     * because the field default of 0 would open the first row.
     */
    private int selectedPosition;
    /**
     * Set by the owner before loading starts; while null, empty-state changes go nowhere.
     */
    ResultCallback emptyListener;

    public OrderDetailAdapter(Context context) {
        super(context);
        this.selectedPosition = -1;
    }

    /**
     * Expects a ConsumeOrder and an OrderHolder made by initHolder; a null order leaves the
     * recycled row's views as they were.
     */
    @Override
    public final void bindData(int position, Object data, NdListItemHolder holder) {
        ConsumeOrder order = (ConsumeOrder) data;
        OrderHolder h = (OrderHolder) holder;
        if (order != null) {
            h.nameText.setText(order.appName);
            h.moneyText.setText(order.amount);
            // The start time is re-printed with month and day without leading zeros and without
            // seconds; if parsing returns null the time text is not touched.
            Date start = DateUtil.parse(order.startDateTime, "yyyyMMdd HH:mm:ss");
            if (start != null) {
                h.timeText.setText(DateUtil.format(start, "yyyy.M.d HH:mm"));
            }
            // The status code "0", "1" or "2" picks one of three drawables by resource name; any
            // other value hides the icon instead.
            if ("0".equals(order.orderStatus)) {
                h.statusIcon.setImageResource(ResourceUtil.getResourceId(getContext(), "bdp_icon_pay_order_list_init", "drawable"));
            } else if ("1".equals(order.orderStatus)) {
                h.statusIcon.setImageResource(ResourceUtil.getResourceId(getContext(), "bdp_icon_pay_order_list_success", "drawable"));
            } else if ("2".equals(order.orderStatus)) {
                h.statusIcon.setImageResource(ResourceUtil.getResourceId(getContext(), "bdp_icon_pay_order_list_fail", "drawable"));
            } else {
                h.statusIcon.setVisibility(View.INVISIBLE);
            }
            h.itemNameText.setText(order.itemName);
            h.payNameText.setText(order.payName);
            h.orderNoText.setText(order.cashOrderSerial);
            // Stores the order on the button so its click listener can tell which row's order was
            // pressed.
            h.complainButton.setTag(order);
            // Only the row at selectedPosition shows its detail block and triangle; the early
            // return keeps the collapsed settings below from undoing that.
            if (position == this.selectedPosition) {
                h.detailLayout.setVisibility(View.VISIBLE);
                h.moreIcon.setVisibility(View.INVISIBLE);
                h.triangleIcon.setVisibility(View.VISIBLE);
                return;
            }
            h.detailLayout.setVisibility(View.GONE);
            h.moreIcon.setVisibility(View.VISIBLE);
            h.triangleIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a holder for a freshly inflated row: views are looked up first, then applyClick is
     * given this adapter to wire up the row.
     */
    @Override
    public final NdListItemHolder initHolder(View holderView) {
        OrderHolder holder = new OrderHolder();
        holder.initView(holderView);
        holder.applyClick(holderView, this);
        return holder;
    }

    /**
     * Tapping the expanded row collapses it, and tapping any other row moves the expansion there,
     * e.g. selected 3 then tap 3 gives -1, tap 5 gives 5.
     */
    @Override
    public final void onItemClick(int position) {
        if (this.selectedPosition == position) {
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = position;
        }
        // Rebinds the visible rows so bindData can redraw both the row that closed and the one
        // that opened.
        notifyDataSetChanged();
        super.onItemClick(position);
    }

    /**
     * Each page object is expected to be a ConsumeOrderPage; its orderList becomes the items added
     * for that page.
     */
    @Override
    public final List parse(Object data) {
        return ((ConsumeOrderPage) data).orderList;
    }

    /**
     * Caches the views of one row; initView must run before bindData can use these fields.
     */
    final class OrderHolder extends NdListItemHolder {
        private Button complainButton;
        private LinearLayout detailLayout;
        private ImageView moreIcon;
        private TextView moneyText;
        private TextView nameText;
        private TextView orderNoText;
        private TextView payNameText;
        private TextView timeText;
        private ImageView triangleIcon;
        private TextView itemNameText;
        private ImageView statusIcon;

        private OrderHolder() {
        }

        /**
         * Each view id is looked up by resource name through the outer adapter's context.
         */
        @Override
        public final void initView(View view) {
            this.nameText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_name", "id"));
            this.moneyText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_money", "id"));
            this.timeText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_time", "id"));
            this.statusIcon = (ImageView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "img_status", "id"));
            this.detailLayout = (LinearLayout) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "lin_detail", "id"));
            this.itemNameText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_item_name", "id"));
            this.payNameText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_pay_name", "id"));
            this.orderNoText = (TextView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "txt_order_no", "id"));
            this.complainButton = (Button) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "btn_complain", "id"));
            this.triangleIcon = (ImageView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "img_triangle", "id"));
            this.moreIcon = (ImageView) view.findViewById(ResourceUtil.getResourceId(OrderDetailAdapter.this.getContext(), "img_have_more", "id"));
            this.complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Only reads the bound order; no further action is taken.
                    OrderHolder.this.complainButton.getTag();
                }
            });
        }
    }

    /**
     * Inflates one row from the named layout without a parent.
     */
    @Override
    public final View inflateView() {
        return LayoutInflater.from(getContext()).inflate(ResourceUtil.getResourceId(getContext(), "bdp_adapter_pay_order_detail", "layout"), null);
    }

    /**
     * A page with at least one order means more may follow; a null or empty page ends paging, and
     * the toast shows only when more than 20 rows are already loaded, e.g. 25 rows give a toast,
     * 10 rows do not.
     */
    @Override
    public final boolean hasMorePage(Object data) {
        ConsumeOrderPage page = (ConsumeOrderPage) data;
        if (!(page == null || page.orderList == null || page.orderList.size() <= 0)) {
            return true;
        }
        if (getCount() > 20) {
            ToastUtil.show(getContext(), ResourceUtil.getResourceId(getContext(), "bdp_amazing_loading_no_more_page", "string"));
        }
        return false;
    }

    /**
     * Forwards the base adapter's empty or non-empty state to emptyListener when one is set.
     */
    @Override
    public final void onEmptyView(boolean isEmpty) {
        if (this.emptyListener != null) {
            this.emptyListener.onResult(isEmpty);
        }
    }

    @Override
    public final void onNextPageRequested(int pageNum) {
        // Formats the current date as year and month only, so every page request asks for this
        // month's orders.
        String orderMonth = DateUtil.format(new Date(), "yyyyMM");
        ICallback callback = new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultContent, Object data) {
                ConsumeOrderPage orderPage = (ConsumeOrderPage) data;
                // Result code 0 passes the page to the base adapter; any other code shows the
                // server text and reports failure so paging can stop.
                if (resultCode == 0) {
                    OrderDetailAdapter.this.onReceiveSuccess(orderPage);
                    return;
                }
                ToastUtil.show(OrderDetailAdapter.this.getContext(), resultContent);
                OrderDetailAdapter.this.onReceiveFail();
            }
        };
        boolean startOrderRequest = false;
        Context context = getContext();
        // A request goes out only while a login user exists, using the session's access token and
        // the requested page number.
        if (LoginSession.InstanceHolder.instance.getLoginUser() != null) {
            ConsumeOrderListRequest request = ConsumeOrderListRequest.createConsumeOrderRequest(context, LoginSession.InstanceHolder.instance.getAccessToken(), "7", orderMonth, pageNum);
            RequestExecutor.create().execute(request, callback);
            startOrderRequest = true;
        }
        // Without a login user nothing is sent, so the invalid-token message is shown and the
        // failure is reported right away.
        if (!startOrderRequest) {
            ToastUtil.show(getContext(), ResourceUtil.getResourceId(getContext(), "bdp_error_token_invalid", "string"));
            onReceiveFail();
        }
    }

    @Override
    public final void unbindData(NdListItemHolder holder) {
    }
}
