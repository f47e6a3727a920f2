/*
 * Callback carrying a result code, a description and a typed payload.
 */
package com.baidu.platformsdk;

public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T obj);
}
