/*
 * Runs one heartbeat per tick: it schedules the next alarm first, then sends the online-time
 * request only when a user is logged in. The service stops once that request calls back, or at
 * once when there is nothing to send.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.platformsdk.config.KeepAlive;
import com.baidu.platformsdk.config.OnlineTimeRequest;
import com.baidu.platformsdk.config.RequestExecutor;
import com.baidu.platformsdk.login.LoginSession;

/**
 * 心跳服务：KeepAlive 的定时器到点时以 tick 动作启动它。已登录时上报在线时长（OnlineTimeRequest，act 15），
 * 然后重新设定下一次心跳。
 */
public class BDPlatformService extends Service {
    public static final String ACTION_TICK = "com.baidu.platformsdk.BDPlatformService.tick";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_TICK.equals(intent.getAction())) {
            // Rescheduling comes before the login check, so the heartbeat keeps firing while no
            // one is logged in.
            KeepAlive.setKeepAliveAlarm(this);
            if (LoginSession.InstanceHolder.instance.getLoginUser() != null) {
                OnlineTimeRequest request = OnlineTimeRequest.create(this, LoginSession.InstanceHolder.instance.getAccessToken());
                RequestExecutor.create().execute(request, new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void data) {
                        // stopSelf(startId) ends the service only if no newer start request
                        // arrived in the meantime, so an overlapping tick is not cut short.
                        stopSelf(startId);
                    }
                });
                // START_NOT_STICKY means the system does not recreate the service with a null
                // intent after killing it. The next alarm starts it again.
                return START_NOT_STICKY;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
