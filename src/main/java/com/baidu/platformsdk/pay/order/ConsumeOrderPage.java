/*
 * Parcelable holder for one page of ConsumeOrder records plus the total page count reported by the
 * server.
 */
package com.baidu.platformsdk.pay.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ConsumeOrderPage implements Parcelable {
    
    public List<ConsumeOrder> orderList;

    private int totalPage;

    /**
     * Used by CREATOR, which then fills both fields.
     */
    public ConsumeOrderPage() {
        
    }
    
    public ConsumeOrderPage(List<ConsumeOrder> orderList, int totalPage) {
        super();
        this.orderList = orderList;
        this.totalPage = totalPage;
    }
    
    @Override
    public final String toString() {
        return new StringBuilder()
            .append("ConsumeOrderPage {orderList:")
            .append(orderList)
            .append(", totalPage:").append(totalPage)
            .append("}")
            .toString();
    }


    public final int describeContents() {
        return 0;
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeList writes each ConsumeOrder as a Parcelable and the count follows it;
        // createFromParcel must read them back in this order.
        dest.writeList(orderList);
        dest.writeInt(totalPage);
    }
    
    public static final Creator<ConsumeOrderPage> CREATOR 
            = new Creator<ConsumeOrderPage>() {

        @Override
        public final ConsumeOrderPage[] newArray(int n) {
            return new ConsumeOrderPage[n];
        }

        @Override
        public final ConsumeOrderPage createFromParcel(Parcel p) {
            ConsumeOrderPage page = new ConsumeOrderPage();
            // The ConsumeOrder class loader lets readArrayList find its CREATOR; the result is an
            // ArrayList whatever list type was written.
            page.orderList = p.readArrayList(ConsumeOrder.class.getClassLoader());
            page.totalPage = p.readInt();
            return page;
        }
    };

}
