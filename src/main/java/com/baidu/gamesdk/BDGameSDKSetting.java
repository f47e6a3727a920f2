/*
 * Holds the game's SDK configuration (app id, key, screen orientation, server domain, run mode and
 * an ads switch) and flattens it into an Android Parcel so it can be passed between components.
 * writeToParcel and CREATOR must agree on field order and on the int code for each enum. Each enum
 * maps to 0 for one named constant and 1 for any other value, not to its ordinal.
 */
package com.baidu.gamesdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class BDGameSDKSetting implements Parcelable {

    /** SDK 运行模式
     * ONLINE: 正常模式
     * WEAK_LINE: 弱联网模式 */
    public static enum SDKMode {
        ONLINE,
        WEAK_LINE;
    }

    /** 默认横版方向 */
    public static enum Orientation {
        PORTRAIT,
        LANDSCAPE;
    }

    /** SDK 正式(RELEASE)/测试(DEBUG)环境 */
    public static enum Domain {
        RELEASE,
        DEBUG;
    }

    /** 接入百度游戏SDK 的游戏应用id */
    private long appID;
    public final long getAppID() {
        return appID;
    }
    public final void setAppID(long appID) {
        this.appID = appID;
    }

    private String appKey;
    public final String getAppKey() {
        return appKey;
    }
    public final void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * When no setter is called, the defaults are landscape orientation, the release domain, online
     * mode and ads off.
     */
    private Orientation orientation = Orientation.LANDSCAPE;
    public final Orientation getOrientation() {
        return orientation;
    }
    public final void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    private Domain domain = Domain.RELEASE;
    public final Domain getDomain() {
        return domain;
    }
    public final void setDomain(Domain domain) {
        this.domain = domain;
    }

    private SDKMode mode = SDKMode.ONLINE;
    public final SDKMode getMode() {
        return mode;
    }
    public final void setMode(SDKMode mode) {
        this.mode = mode;
    }

    private boolean enableAds = false;
    public final boolean isEnableAds() {
        return enableAds;
    }
    public final void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Writes six values in a fixed order that createFromParcel reads back in the same order. Each
     * enum compares against one constant, so a null domain is written as 1 and comes back as
     * RELEASE, a null orientation comes back as LANDSCAPE, and a null mode comes back as
     * WEAK_LINE.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // appId
        out.writeLong(this.appID);

        // appkey
        out.writeString(this.appKey);

        // domain
        out.writeInt(Domain.DEBUG.equals(this.domain) ? 0 : 1);

        // orientation
        out.writeInt(Orientation.PORTRAIT.equals(this.orientation) ? 0 : 1);

        // mode
        out.writeInt(SDKMode.ONLINE.equals(this.mode) ? 0 : 1);

        // enableAds
        out.writeInt(this.enableAds ? 1 : 0);
    }

    public static final Parcelable.Creator<BDGameSDKSetting> CREATOR = new Creator<BDGameSDKSetting>() {

        @Override
        public BDGameSDKSetting[] newArray(int size) {
            return new BDGameSDKSetting[size];
        }

        @Override
        public BDGameSDKSetting createFromParcel(Parcel in) {
            // Every one of the six fields is overwritten from the parcel, so the constructor
            // defaults never survive into the result.
            BDGameSDKSetting setting = new BDGameSDKSetting();
            // appid
            setting.setAppID(in.readLong());
            // appkey
            setting.setAppKey(in.readString());
            // domain
            int domain = in.readInt();
            // Example: a parcel carrying 0 here gives DEBUG, while 1 or any other value gives
            // RELEASE.
            setting.setDomain(domain == 0 ? Domain.DEBUG : Domain.RELEASE);
            // orientation
            int orientation = in.readInt();
            setting.setOrientation(orientation == 0 ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
            // mode
            int mode = in.readInt();
            setting.setMode(mode == 0 ? SDKMode.ONLINE : SDKMode.WEAK_LINE);
            // enableAds
            int enableAds = in.readInt();
            // Only exactly 1 enables ads; 0 or any other int leaves them off.
            setting.setEnableAds(enableAds == 1);
            return setting;
        }
    };

}
