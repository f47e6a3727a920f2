/*
 * Parcelable snapshot of a login account. fromResponse fills it from a CachedLoginUser, and
 * writeToParcel and CREATOR move it across a Parcel field by field in one fixed order.
 */
package com.baidu.platformsdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.login2.CachedLoginUser;

public final class AccountInfo implements Parcelable
{
	public static final Parcelable.Creator<AccountInfo> CREATOR = new Creator<AccountInfo>()
	{
		@Override
		public AccountInfo[] newArray(int size)
		{
			return new AccountInfo[size];
		}
		
		@Override
		public AccountInfo createFromParcel(Parcel source)
		{
			// Fields are read in exactly the order writeToParcel writes them: bindType, userName,
			// phone, hasPhone, enabled, ticket. Changing one side without the other shifts every
			// later field.
			AccountInfo ai = new AccountInfo();
			ai.bindType = source.readInt();
			ai.userName = source.readString();
			ai.phone = source.readString();
			// Booleans travel as ints, and only 1 reads back as true, so any other value gives
			// false.
			ai.hasPhone = source.readInt() == 1;
			ai.enabled = source.readInt() == 1;
			ai.ticket = source.readString();
			return ai;
		}
	};
	
	private int bindType;
	private String userName;
	private String phone;
	private boolean hasPhone;
	public boolean enabled;
	private String ticket;
	
	/**
	 * Private, so instances come only from fromResponse or CREATOR.
	 */
	private AccountInfo()
	{
	}
	
	public static AccountInfo fromResponse(CachedLoginUser ai)
	{
		AccountInfo info = new AccountInfo();
		info.userName = ai.accountName;
		info.hasPhone = ai.loginDefault;
		info.phone = ai.displayName;
		info.enabled = ai.hasPhoneNum;
		// Requires ai.credentials to be non-null.
		info.bindType = ai.credentials.type;
		info.ticket = ai.nickName;
		return info;
	}
	
	/**
	 * 绑定类型是否为 0。
	 */
	public boolean isUnbound()
	{
		return bindType == 0;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(bindType);
		dest.writeString(userName);
		dest.writeString(phone);
		dest.writeInt(hasPhone ? 1 : 0);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(ticket);
	}
}
