/*
 * Order state fields; status starts at -1 until something assigns it.
 */
package com.baidu.platformsdk.pay.order;

public final class PayOrder {

    public int status = -1;

    public String cooperatorOrderSerial;
    
    public String remark;
    
    public long totalAmount;
    
    public String statusMsg;

    String cashOrderSerial;
    
}
