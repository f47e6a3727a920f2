/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): options of the sign-in page.
 */
package com.baidu.sapi2.dto;

public class WebLoginDTO {
    /** 0: portrait, 1: the landscape (horizontal-screen) layout */
    public int screenType;
}
