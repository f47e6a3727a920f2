/*
 * Static checks on integer payment result codes, where -1 marks a user cancel and both -1 and -2
 * mark a failed payment.
 */
package com.baidu.platformsdk.pay.model;

import java.util.List;

/**
 * 支付结果码工具
 * 
 */
public final class PayResultCodes {

	/**
	 * 检查支付结果是否在codeList内, codeList为空时视为在内
	 */
	public static boolean isInCodeList(final int resultCode, final List<Integer> codeList) {
		// A null or empty list accepts every code.
		if (null == codeList || codeList.isEmpty()) {
			return true;
		}
		for (Integer tmpResultCode : codeList) {
			// Each element is unboxed for the comparison, so the list must not contain null.
			if (resultCode == tmpResultCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查支付结果是否是成功支付状态码
	 */
	public static boolean isSuccessCode(final int resultCode) {
		// Every code except -1 and -2 counts as success, including 0 and any unexpected value.
		return !(-1 == resultCode || -2 == resultCode);
	}

	/**
	 * 检查支付结果是否用户主动取消支付
	 */
	public static boolean isUserCancel(final int resultCode) {
		return (-1 == resultCode);
	}

}
