/*
 * Account shown on the payment page, built from a cached login user or restored from a Parcel.
 * getDisplayName picks the first non-empty field of displayName, alias and id, and masks it when
 * it is a valid phone number.
 */
package com.baidu.platformsdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.utils.PhoneUtils;

public final class PayAccount implements Parcelable {

	String id; // id
	String alias; // how to display friendly
	String displayName; // other displayed name

	/**
	 * 返回用来展示用户消息的名字
	 * 
	 * @return 用来展示用户消息的名字
	 */
	public final String getDisplayName() {
		String name="";
		if (!TextUtils.isEmpty(displayName)) {
			name = displayName;
		} else if (!TextUtils.isEmpty(alias)) {
			name = alias;
		} else if (!TextUtils.isEmpty(id)) {
			name = id;
		}
		
		if(PhoneUtils.isValidPhoneNumber(name)){
			name = PhoneUtils.maskPhoneNumber(name);
		}
		return name;
	}

	/**
	 * The names shift between the types: accountName becomes id, the user's displayName becomes
	 * alias and nickName becomes displayName, so the nickname is preferred for display.
	 */
	public static PayAccount fromResponse(CachedLoginUser account){
		PayAccount payAccount = new PayAccount();
		payAccount.id = account.accountName;
		payAccount.alias = account.displayName;
		payAccount.displayName = account.nickName;
		return payAccount;
	}


	/**
	 * Private, so instances come only from fromResponse or CREATOR.
	 */
	private PayAccount() {}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(alias);
		out.writeString(displayName);
	}

	public static final Parcelable.Creator<PayAccount> CREATOR = new Parcelable.Creator<PayAccount>() {
		public final PayAccount createFromParcel(Parcel in) {
			// Fields are read in the same order writeToParcel writes them; changing one order
			// without the other mixes the fields up.
			PayAccount payAccount = new PayAccount();
			payAccount.id = in.readString();
			payAccount.alias = in.readString();
			payAccount.displayName = in.readString();
			return payAccount;
		}

		public final PayAccount[] newArray(int size) {
			return new PayAccount[size];
		}
	};
}
