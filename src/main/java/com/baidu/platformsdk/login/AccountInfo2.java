/*
 * Carries a logged-in account's identifiers across Android component boundaries as a Parcelable.
 * fromSession copies four values out of a CachedLoginUser, and writeToParcel and CREATOR move
 * those same four values in one fixed order.
 */
package com.baidu.platformsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.login2.CachedLoginUser;

/**
 * 账号信息
 */
public final class AccountInfo2 implements Parcelable {

	
	/** 账号唯一标识 **/
	private String uuid;
	/** 用于显示的简短标识 **/
	private String shortId;
	/** 登录方式 **/
	public int loginType;
	/** 用于显示的关联账号标识 **/
	private String account;
	
	private AccountInfo2() {}
	
	/**
	 * Needs a non-null user whose credentials are non-null, since credentials.type is read
	 * directly. accountName becomes uuid, displayName becomes shortId and nickName becomes
	 * account.
	 */
	public static AccountInfo2 fromSession(CachedLoginUser user) {
		AccountInfo2 a = new AccountInfo2();
		a.uuid = user.accountName;
		a.shortId = user.displayName;
		a.loginType = user.credentials.type;
		a.account = user.nickName;
		return a;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order uuid, shortId, loginType, account must match the read order in
		// createFromParcel, or every field after a mismatch comes back shifted.
		dest.writeString(uuid);
		dest.writeString(shortId);
		dest.writeInt(loginType);
		dest.writeString(account);
	}
	
	public static final Parcelable.Creator<AccountInfo2> CREATOR = new Parcelable.Creator<AccountInfo2>() {
		@Override
		public AccountInfo2[] newArray(int size) {
			return new AccountInfo2[size];
		}
		@Override
		public AccountInfo2 createFromParcel(Parcel source) {
			AccountInfo2 a = new AccountInfo2();
			a.uuid = source.readString();
			a.shortId = source.readString();
			a.loginType = source.readInt();
			a.account = source.readString();
			return a;
		}
	};

}
