/*
 * Receives a callback from ShakeDetector each time its seventh above-threshold reading is counted.
 */
package com.baidu.platform.floatview;

public interface ShakeListener {
	void onShake();
}
