/*
 * Stand-in for the QQ wallet open-pay SDK's response (BaseResponse), under the ProGuard-renamed
 * name the SDK's code reads (com.b.c.a.b.a.b): c = result code (0 paid, -1 cancelled, other
 * negatives failed), d = message.
 */
package com.b.c.a.b.a;

public class b {

    public int c;

    public String d;
}
