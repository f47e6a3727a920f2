/*
 * Carries a security type number and a security info string between components as a Parcelable.
 * writeToParcel and createFromParcel must keep the same order, the int first and the string
 * second, because the parcel stores only values.
 */
package com.baidu.platformsdk.login2;

import android.os.Parcel;
import android.os.Parcelable;

public final class SecurityInfo implements Parcelable {

    /**
     * Package-private, so only classes in this package can set it; SecurityInfoRequest sets it to
     * 2.
     */
    int securityType;
    public String securityInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(securityType);
        parcel.writeString(securityInfo);
    }

    public static final Parcelable.Creator<SecurityInfo> CREATOR
            = new Parcelable.Creator<SecurityInfo>() {
        @Override
        public SecurityInfo createFromParcel(Parcel source) {
            SecurityInfo info = new SecurityInfo();
            info.securityType = source.readInt();
            info.securityInfo =source.readString();
            return info;
        }

        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }
    };
}
