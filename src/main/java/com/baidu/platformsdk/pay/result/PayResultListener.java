package com.baidu.platformsdk.pay.result;

/**
 * 支付结果
 */
public interface PayResultListener {

    /**
     * @param resultCode 结果码
     * @param resultDesc 结果描述
     */
    void onResult(int resultCode, String resultDesc);
}
