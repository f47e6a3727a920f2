package com.baidu.platformsdk.pay.model;

/**
 * Plain pair of label and value strings, with no checks.
 */
public final class LabelValue {
	/**
	 *标签 
	 */
	public String label;
	/**
	 * 标签值
	 */
    public String value;
}
