/*
 * Plain name and value strings held as one pair.
 */
package com.baidu.platformsdk.pay.order;

public class PayInfoPair {

    public String name;

    public String value;
    
}
