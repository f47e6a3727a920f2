/*
 * Looks up message text by numeric code in a SparseArray that is filled once at class load and
 * never changed afterwards.
 */
package com.baidu.platformsdk.message;

import android.util.SparseArray;

/**
 * 提示消息编号与文字的对照表。
 */
public final class MessageCodes {

	/** 推送消息已送达 */
	public static final int PUSH_RECEIVED = 55;

	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(PUSH_RECEIVED, "已收到推送消息");
	}

	private MessageCodes() {
	}

	/**
	 * 编号对应的文字，未知编号返回 null
	 */
	public static String getMessage(int code) {
		return MESSAGES.get(code);
	}
}
