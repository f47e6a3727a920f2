/*
 * Called synchronously by AdPlaceResolver.resolve, after the float ball has been closed.
 */
package com.baidu.platform;

/**
 * AdPlaceResolver.resolve完成时回调
 */
public interface ResolveCallback {
	void onResolved();
}
