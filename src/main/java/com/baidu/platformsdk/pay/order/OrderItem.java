/*
 * Holds one order row as public fields: type, serial, amounts, start time, channel and item name.
 * As a Parcelable it can be passed between components or processes. writeToParcel and CREATOR must
 * agree on one int followed by six strings, in constructor order.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单列表（OrderPageRequest）中的一条订单
 */
public final class OrderItem implements Parcelable {

    public int orderType;
    public String orderSerial;
    public String amount;
    public String startDateTime;
    public String channel;
    public String orderMoney;
    public String itemName;

    public OrderItem(int orderType, String orderSerial, String amount, String startDateTime, String channel,
            String orderMoney, String itemName) {
        this.orderType = orderType;
        this.orderSerial = orderSerial;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.channel = channel;
        this.orderMoney = orderMoney;
        this.itemName = itemName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format. createFromParcel reads it back by position, so adding or
        // moving a field needs the same change in both places.
        dest.writeInt(orderType);
        dest.writeString(orderSerial);
        dest.writeString(amount);
        dest.writeString(startDateTime);
        dest.writeString(channel);
        dest.writeString(orderMoney);
        dest.writeString(itemName);
    }

    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }

        @Override
        public OrderItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each readString fills the constructor
            // parameter at the same position as its write.
            return new OrderItem(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
        }
    };
}
