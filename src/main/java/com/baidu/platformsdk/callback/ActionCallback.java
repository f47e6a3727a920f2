/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.baidu.platformsdk.callback;

public interface ActionCallback {
    void onComplete();
}
