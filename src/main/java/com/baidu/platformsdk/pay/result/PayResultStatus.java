package com.baidu.platformsdk.pay.result;

/**
 * Outcomes of a payment; each maps to a dialog layout and a host result code.
 */
public enum PayResultStatus {
    success, // 支付成功
    fail, // 支付失败
    submit, // 交易提交
    cancel, // 支付取消
    notSupport // 不支持此功能
}
