/*
 * Carries the fields of one payment order and passes between components as a Parcelable.
 * writeToParcel and CREATOR read and write the fields in the same order, so any new field must go
 * into both at the same position. The order serial is trimmed when set and checked by
 * isCooperatorOrderSerialValid.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PayOrderInfo implements Parcelable {

	private String cooperatorOrderSerial;
	private String productName;
	private int ratio;
	private long totalPriceCent;
	private String extInfo;
	private String cpUid;

    /**
     * Public field with no accessor that is still parcelled, as the last value.
     */
    public String isPurchaseBaiduGoods;

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	/**
	 * Valid only when non-empty, at most 128 characters long, and made only of letters, digits,
	 * '-' and '_'. For example "A-12_b" passes and "A 12" fails on the space.
	 * Character.isLetterOrDigit accepts any Unicode letter, so non-Latin letters pass too.
	 */
	public boolean isCooperatorOrderSerialValid() {
		if (TextUtils.isEmpty(cooperatorOrderSerial))
			return false;
		if (cooperatorOrderSerial.length() > 128)
			return false;
		for (int i = 0; i < cooperatorOrderSerial.length(); i++) {
			char c = cooperatorOrderSerial.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '_')
				return false;
		}
		return true;
	}

	/**
	 * 设置流水号
	 * 
	 * @param cooperatorOrderSerial
	 *            允许字母、数字、以及-_两个字符 最长 128个字符
	 */
	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		// A null value is stored as null; any other value is trimmed, so "  ab-1 " becomes "ab-1",
		// while inner spaces stay and fail validation.
		this.cooperatorOrderSerial = cooperatorOrderSerial;
		if (cooperatorOrderSerial != null) {
			this.cooperatorOrderSerial = cooperatorOrderSerial.trim();
		}
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public long getTotalPriceCent() {
		return totalPriceCent;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel exactly.
		dest.writeString(cooperatorOrderSerial);
		dest.writeString(productName);
		dest.writeInt(ratio);
		dest.writeLong(totalPriceCent);
		dest.writeString(extInfo);
		dest.writeString(cpUid);
        dest.writeString(isPurchaseBaiduGoods);
	}

	public static final Parcelable.Creator<PayOrderInfo> CREATOR = new Parcelable.Creator<PayOrderInfo>() {
		@Override
		public PayOrderInfo createFromParcel(Parcel source) {
			PayOrderInfo order = new PayOrderInfo();
			// Goes through the setter, so the serial is trimmed again on read, which changes
			// nothing for a value that was already trimmed.
			order.setCooperatorOrderSerial(source.readString());
			order.setProductName(source.readString());
			order.setRatio(source.readInt());
			order.setTotalPriceCent(source.readLong());
			order.setExtInfo(source.readString());
			order.setCpUid(source.readString());
            order.isPurchaseBaiduGoods = source.readString();
			return order;
		}

		@Override
		public PayOrderInfo[] newArray(int size) {
			return new PayOrderInfo[size];
		}
	};
}
