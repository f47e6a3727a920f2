/*
 * Serializable holder for an error's content text plus two buttons, each with text, link and int
 * type.
 */
package com.baidu.platformsdk.config;

import java.io.Serializable;

/**
 * 错误信息
 */
public final class ErrorInfo implements Serializable {
    public String btnTwoMsg;
    public String contentMsg;
    public String btnOneMsg;
    public String btnTwoUrl;
    public String btnOneUrl;
    public int btnTwoType;
    public int btnOneType;
}
