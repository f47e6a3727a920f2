package com.baidu.mobstat;

/**
 * 实现此接口的 Activity 不被 AutoTracker 跟踪。
 */
public interface IIgnoreAutoEvent {
}
