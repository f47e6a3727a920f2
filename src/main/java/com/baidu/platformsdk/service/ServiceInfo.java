/*
 * Carries the account fields returned by the game service across the binder as a Parcelable.
 * CREATOR reads exactly what writeToParcel writes, in the same order. The two booleans travel as 1
 * or 0 ints.
 */
package com.baidu.platformsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏服务返回的登录账号信息（PlatformService.getAccountInfo），BDGameSDK.getLoginUser 按字段转成 BDPlatformUser：
 * extra 账号名，appKey BDUSS，url OAuth AccessToken，appId OAuth Uid，token 显示名，active 游客，verified 第三方账号，
 * title Uid，code 账号类型（0 未知，1 百度，2 多酷，3 91）。
 */
public final class ServiceInfo implements Parcelable {
	public String extra;
	public String appKey;
	public String url;
	public String appId;
	public String token;
	public boolean active;
	public boolean verified;
	public String title;
	public int code;

	public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
		@Override
		public ServiceInfo createFromParcel(Parcel source) {
			ServiceInfo info = new ServiceInfo();
			info.extra = source.readString();
			info.appKey = source.readString();
			info.url = source.readString();
			info.appId = source.readString();
			info.token = source.readString();
			// Any nonzero int reads as true, matching the 1 or 0 written for these flags.
			info.active = source.readInt() != 0;
			info.verified = source.readInt() != 0;
			info.title = source.readString();
			info.code = source.readInt();
			return info;
		}

		@Override
		public ServiceInfo[] newArray(int size) {
			return new ServiceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the format. A field added here needs the same position in
		// createFromParcel, or every later field is read out of alignment.
		dest.writeString(extra);
		dest.writeString(appKey);
		dest.writeString(url);
		dest.writeString(appId);
		dest.writeString(token);
		dest.writeInt(active ? 1 : 0);
		dest.writeInt(verified ? 1 : 0);
		dest.writeString(title);
		dest.writeInt(code);
	}
}
