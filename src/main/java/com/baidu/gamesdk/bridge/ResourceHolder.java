/*
 * Holds the bridge's process-wide state in a single instance reached through holder.instance.
 * SessionInvalidHandler pairs a game callback with a LoginListener that it keeps alive; when the
 * session becomes invalid it resets the listener and notifies the game. RefreshTask is a
 * cancellable one-shot job that posts itself to the main thread to load float-window data.
 */
package com.baidu.gamesdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.gamesdk.IResponse;

/**
 * SDK接入层的共享状态：上下文、appKey、会话失效监听及登录后的悬浮窗数据刷新任务
 */
public final class ResourceHolder {

    public Context context;
    public String appKey;
    public SessionInvalidHandler sessionInvalidHandler;
    public RefreshTask refreshTask;

    private ResourceHolder() {
    }

    public static final class holder {
        /**
         * Created eagerly when the nested holder class is first used.
         */
        public static final ResourceHolder instance = new ResourceHolder();
    }

    /**
     * 平台通知会话失效时，清除本地登录用户并通知游戏（仅在active时）
     */
    public static final class SessionInvalidHandler implements LoginHandler {

        /**
         * Clearing this stops game notifications, while handle still resets the listener.
         */
        public boolean active;
        private IResponse<Void> response;
        private SdkFacade.LoginListener listener;

        /**
         * Whatever holder.instance.context holds at construction time is passed to the listener,
         * so context must be set first.
         */
        public SessionInvalidHandler(IResponse<Void> response) {
            this.response = response;
            this.active = true;
            // 平台只弱引用监听者，由此处持有
            this.listener = new SdkFacade.LoginListener(holder.instance.context, this);
            this.listener.setActive(true);
        }

        @Override
        public void handle(Context context, SdkFacade.LoginListener listener) {
            // The listener is reset whether or not the handler is active; only the game
            // notification depends on active.
            listener.reset();
            if (active && response != null) {
                response.onResponse(0, "session invalid", null);
            }
        }
    }

    /**
     * 登录后加载悬浮窗数据；destroy时停止，未执行的加载不再进行
     */
    public static final class RefreshTask implements Runnable {

        private Context context;
        /**
         * volatile so that a stop made on another thread is seen by run on the main thread.
         */
        private volatile boolean running = true;

        public RefreshTask(Context context) {
            this.context = context;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        public void start() {
            // Each call posts the task once more; every post runs it once and nothing repeats it
            // afterwards.
            new Handler(Looper.getMainLooper()).post(this);
        }

        @Override
        public void run() {
            if (running) {
                AccountHelper.loadFloatWindowData(context, null);
            }
        }
    }
}
