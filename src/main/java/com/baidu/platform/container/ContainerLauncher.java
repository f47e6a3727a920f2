/*
 * Prepares an Intent for the container activity and then either starts that activity or reuses one
 * already attached. init must run before launchView, because launchView reads the context and
 * intent that init stores. init also tags the intent with a fixed callback id and passes function
 * codes strictly between 10000 and 10100 to EventHandler. launchView starts a new activity only
 * while container is null.
 */
package com.baidu.platform.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platform.CallbackManager;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.event.EventHandler;
import com.baidu.platform.ui.BDContainerActivity;

public final class ContainerLauncher {

    public BDContainerActivity container;

    private Context context;
    private Intent intent;

    public EventHandler helper = new EventHandler();

    public final void init(Context context, Intent intent) {
        CallbackManager.getInstance();
        intent.putExtra("sdk_callback_id", -7396041530340802560L);

        this.intent = intent;
        this.context = context;
        EventDispatcher.getInstance();
        int viewCode = intent.getIntExtra("function_code", 0);

        // 功能码在10000到10100之间时交给EventHandler处理
        if (10000 < viewCode
                && viewCode < 10100)
            EventHandler.handleViewRequest(viewCode);
    }

    public final void launchView(ViewType viewType) {
        // With no container, the view id travels as an extra to the newly started activity;
        // otherwise the live container switches views in place using the operate URL extra.
        if (container == null) {
            intent.putExtra("sdk_view_id", viewType.viewId);
            Bundle bundle = new Bundle();
            // The autologin bundle holds a null entry under the same key as the extra that carries
            // it.
            bundle.putSerializable("bdp_autologin_info",
                    null);
            intent.putExtra("bdp_autologin_info", bundle);
            context.startActivity(intent);
        } else
            container.initView(viewType, intent.getStringExtra("bdp_operate_url"));
    }
}
