/*
 * A Parcelable record of one consumption order, holding nine strings that ConsumeOrderListRequest
 * fills from each OrderList entry. writeToParcel and CREATOR move the same nine fields in the same
 * order, so the object can be passed between Android components. The no-argument constructor
 * exists for CREATOR, which assigns fields directly, including the two private ones.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumeOrder implements Parcelable {

    public String appName;

    private String orderType;

    public String cashOrderSerial;

    public String itemName;

    public String amount;

    public String startDateTime;

    public String orderStatus;
    
    private String stateMsg;

    public String payName;

    public ConsumeOrder() {
        
    }
    
    /**
     * Stores arguments as given with no checks; the list request calls it only after each string
     * has been checked as non-empty.
     */
    public ConsumeOrder(String appName, String orderType, String cashOrderSerial,
            String itemName, String amount, String startDateTime, String orderStatus,
            String stateMsg, String payName) {
        super();
        this.appName = appName;
        this.orderType = orderType;
        this.cashOrderSerial = cashOrderSerial;
        this.itemName = itemName;
        this.amount = amount;
        this.startDateTime = startDateTime;
        this.orderStatus = orderStatus;
        this.stateMsg = stateMsg;
        this.payName = payName;
    }

    /**
     * Includes the private orderType and stateMsg, which have no getters here.
     */
    @Override
    public String toString() {
        return new StringBuilder()
            .append("ConsumeOrder {appName:")
            .append(appName).append(", orderType:").append(orderType)
            .append(", cashOrderSerial:").append(cashOrderSerial)
            .append(", itemName:").append(itemName)
            .append(", amount:").append(amount).append(", startDateTime:")
            .append(startDateTime).append(", orderStatus:")
            .append(orderStatus).append(", stateMsg:").append(stateMsg)
            .append(", payName:").append(payName)
            .append("}").toString();
    }


    public int describeContents() {
        return 0;
    }


    /**
     * Field order here is the wire format: any change must be mirrored in createFromParcel or
     * values will be read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(orderType);
        dest.writeString(cashOrderSerial);
        dest.writeString(itemName);
        dest.writeString(amount);
        dest.writeString(startDateTime);
        dest.writeString(orderStatus);
        dest.writeString(stateMsg);
        dest.writeString(payName);
    }

    /**
     * Required for Parcelable unmarshalling; readString returns null for a string written as null,
     * so null fields round-trip.
     */
    public static final Creator<ConsumeOrder> CREATOR = new Creator<ConsumeOrder>() {

        @Override
        public final ConsumeOrder[] newArray(int n) {
            return new ConsumeOrder[n];
        }

        @Override
        public final ConsumeOrder createFromParcel(Parcel p) {
            ConsumeOrder order = new ConsumeOrder();
            order.appName = p.readString();
            order.orderType = p.readString();
            order.cashOrderSerial = p.readString();
            order.itemName = p.readString();
            order.amount = p.readString();
            order.startDateTime = p.readString();
            order.orderStatus = p.readString();
            order.stateMsg = p.readString();
            order.payName = p.readString();
            return order;
        }
    };
}
