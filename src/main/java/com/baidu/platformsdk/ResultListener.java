/*
 * Declares a listener that receives a result code and a description.
 */
package com.baidu.platformsdk;

public abstract interface ResultListener {
	public abstract void onResult(int resultCode, String resultDesc);
}
