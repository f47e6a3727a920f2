/*
 * Handler invoked with the listener when platform login state becomes invalid.
 */
package com.baidu.gamesdk.bridge;

import android.content.Context;

/**
 * 平台通知登录状态失效时的处理者
 */
public interface LoginHandler {

    void handle(Context context, SdkFacade.LoginListener listener);
}
