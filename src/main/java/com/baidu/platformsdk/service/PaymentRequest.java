/*
 * Carries payment request fields across processes as a Parcelable. `writeToParcel` and
 * `CREATOR.createFromParcel` read and write the same six values in the same order, and any change
 * to one must be mirrored in the other.
 */
package com.baidu.platformsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaymentRequest implements Parcelable {

	public static final Creator<PaymentRequest> CREATOR = new Creator<PaymentRequest>() {

		@Override
		public final PaymentRequest[] newArray(int size) {
			return new PaymentRequest[size];
		}

		@Override
		public final PaymentRequest createFromParcel(Parcel source) {
			PaymentRequest request = new PaymentRequest();
			// Goes through `setToken`, so a token read from a parcel is trimmed on arrival.
			request.setToken(source.readString());
			request.label = source.readString();
			request.code = source.readInt();
			request.time = source.readLong();
			request.message = source.readString();
			request.detail = source.readString();
			return request;
		}

	};

	private String token;
	public String label;
	public int code;
	public long time;
	public String message;
	public String detail;

	/**
	 * Null is stored as null. Other values lose leading and trailing whitespace, e.g. " a1 "
	 * becomes "a1".
	 */
	public final void setToken(String value) {
		token = value;

		// Trim string token.
		if (token != null) {
			token = token.trim();
		}
	}

	@Override
	public final int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(token);
		dest.writeString(label);
		dest.writeInt(code);
		dest.writeLong(time);
		dest.writeString(message);
		dest.writeString(detail);
	}
}
