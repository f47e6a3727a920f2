/*
 * Holds one page of order items plus the total page count, and can be passed between Android
 * components as a Parcelable. writeToParcel writes the list and then the count, and CREATOR reads
 * them back in that same order.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class OrderPage implements Parcelable {

    public List<OrderItem> orderList;
    private int totalPage;

    /**
     * Used by CREATOR, which then fills the fields directly.
     */
    public OrderPage() {
    }

    public OrderPage(List<OrderItem> orderList, int totalPage) {
        this.orderList = orderList;
        this.totalPage = totalPage;
    }

    @Override
    public String toString() {
        return "BaiduBeanOrderPage {orderList:" + orderList + ", totalPage:" + totalPage + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel, list first and then totalPage; swapping
        // either side would misread the parcel.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }

    public static final Parcelable.Creator<OrderPage> CREATOR = new Parcelable.Creator<OrderPage>() {

        @Override
        public OrderPage[] newArray(int size) {
            return new OrderPage[size];
        }

        @Override
        public OrderPage createFromParcel(Parcel source) {
            OrderPage item = new OrderPage();
            // The OrderItem class loader lets readArrayList rebuild the items that writeList
            // stored.
            item.orderList = source.readArrayList(OrderItem.class.getClassLoader());
            item.totalPage = source.readInt();

            return item;
        }
    };
}
