package com.baidu.platformsdk.config;

import java.io.Serializable;

/**
 * 错误信息
 */
public final class ErrorInfo implements Serializable {
    /**
     * All fields are public and mutable; an instance holds no checks of its own.
     */
    public String message;
    public String title;
    public String description;
    public String icon;
    public String url;
    public int level;
    public int code;
}
