/*
 * Single-method callback that reports only whether an operation succeeded.
 */
package com.baidu.platformsdk.callback;

public interface ResultCallback {
    void onResult(boolean success);
}
