/*
 * Reasons a container page can be left or fail, from going back to several kinds of load failure.
 */
package com.baidu.platform.container;

public enum ErrorType {

    // 返回上一个页面
    ET_BackToLastView,

    // 网络(页面加载)出错
    ET_LoadFailedByNetwork,

    // 需要登录后才能进行操作
    ET_LoadFailedByNeedLogin,

    // 网络访问超时
    ET_LoadFailedByTimeOut,

    // 其它
    ET_LoadFailedByOther
}
