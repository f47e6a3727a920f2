package com.baidu.platformsdk.pay.order;

/**
 * An order summary; status starts at -1 until it is set.
 */
public final class PayOrder {

    public int status = -1;

    public String title;
    
    public String remark;
    
    public long totalAmount;
    
    public String createTime;

    String merchantOrderSerial;
    
}
