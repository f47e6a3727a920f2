/*
 * Connects the game-facing SDK calls to the platform layer. init stores the app credentials and
 * screen mode in shared statics and in the PlatformManager singleton. It then starts an account
 * task whose callbacks mark the platform online and report back to the game. After login,
 * syncLoginState writes the current uid and token into PrefsStore and replaces any pending
 * float-window refresh held in ResourceHolder. That refresh later runs loadFloatWindowData on the
 * main thread, which requests operation data and hands successful results to AdPlaceResolver.
 */
package com.baidu.gamesdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.PlatformState;
import com.baidu.platform.ScreenMode;
import com.baidu.platform.model.OperationInfo;
import com.baidu.platform.request.OperationRequest;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PassportInitializer;
import com.baidu.platformsdk.config.RequestExecutor;

/**
 * 接入层与平台之间的衔接：初始化、登录成功后的状态同步、悬浮窗数据加载
 */
public final class AccountHelper {

    private AccountHelper() {
    }

    /**
     * 初始化平台（SdkFacade.initialize），随后完成平台初始化与游客会话，结果回调给游戏：
     * 成功为0，失败为平台返回的结果码与描述
     */
    public static void init(final Activity activity, final BDGameSDKSetting setting, final IResponse<Void> callback) {
        // The application context is used for everything that may outlive the activity; the
        // activity itself is kept only as PlatformManager.gameActivity.
        Context context = activity.getApplicationContext();
        SdkFacade.initialize(context, setting);

        // Constants holds appId as a string, so an app id of 12345 is stored as "12345".
        Constants.appId = String.valueOf(setting.getAppID());
        Constants.appKey = setting.getAppKey();
        PlatformManager platform = PlatformManager.getInstance();
        platform.gameActivity = activity;
        // A fresh Config replaces any earlier one, so a repeated init resets the screen mode.
        platform.config = new PlatformManager.Config();
        // Only an explicit PORTRAIT setting gives portrait. Any other orientation, including null,
        // falls back to landscape, because the constant is the receiver of equals.
        platform.config.screenMode = BDGameSDKSetting.Orientation.PORTRAIT.equals(setting.getOrientation())
                ? ScreenMode.PORTRAIT : ScreenMode.LANDSCAPE;

        // The anonymous PassportInitializer receives the start and finish callbacks. The game
        // callback may be null, in which case only the platform state changes.
        AccountApi.startAccountTask(context, new PassportInitializer(context) {

            @Override
            protected void onStart(Context ctx) {
                // The platform is marked online before the game hears of success, so code run from
                // the callback sees the ONLINE status.
                PlatformManager.getInstance().state.status = PlatformState.Status.ONLINE;
                if (callback != null) {
                    callback.onResponse(0, "init success", null);
                }
            }

            @Override
            protected void onFinish(Context ctx, int code, String msg) {
                // The platform's code and message are passed through unchanged.
                if (callback != null) {
                    callback.onResponse(code, msg, null);
                }
            }
        });
    }

    /**
     * 登录成功：同步登录状态后通知游戏
     */
    public static void onLoginSuccess(Context context, IResponse<Void> response) {
        // State is synced before the game is notified, so the game's callback already sees the
        // stored uid and token.
        syncLoginState(context);
        if (response != null) {
            response.onResponse(0, "login success", null);
        }
    }

    /**
     * 记下当前用户，并（可由destroy取消地）重新加载悬浮窗数据
     */
    public static void syncLoginState(Context context) {
        update(context);
        // ResourceHolder is a single process-wide instance; its refreshTask field holds at most
        // one pending refresh.
        ResourceHolder resources = ResourceHolder.holder.instance;
        // Stopping the previous task makes a refresh posted by an earlier login do nothing if it
        // has not run yet. A refresh already past its running check is not interrupted.
        if (resources.refreshTask != null) {
            resources.refreshTask.setRunning(false);
        }
        // The new task posts itself to the main looper, which meets loadFloatWindowData's
        // main-thread requirement.
        resources.refreshTask = new ResourceHolder.RefreshTask(context);
        resources.refreshTask.start();
    }

    /**
     * 把当前登录用户写入公共参数读取的存储（userid、91sessionId）
     */
    public static void update(Context context) {
        PrefsStore store = PrefsStore.getInstance(context);
        String uid = GameUpdateManager.getLoginUid();
        String accessToken = GameUpdateManager.getAccessToken();
        // A null uid or token is written as an empty string rather than leaving the previous value
        // in place.
        store.putString("userid", uid == null ? "" : uid);
        store.putString("91sessionId", accessToken == null ? "" : accessToken);
    }

    /**
     * 请求悬浮窗运营数据（act 200），成功后交给AdPlaceResolver；需在主线程调用
     */
    public static void loadFloatWindowData(Context context, final ICallback<OperationInfo> callback) {
        String accessToken = GameUpdateManager.getAccessToken();
        // Without a token nothing is requested, and the callback gets -1 and "not login"
        // synchronously.
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCallback(-1, "not login", null);
            }
            return;
        }
        // Orientation is sent as 1 for landscape and 0 otherwise.
        int screenOrient = PlatformManager.getInstance().isLandscape() ? 1 : 0;
        RequestExecutor.create().execute(OperationRequest.create(context, accessToken, screenOrient),
                new ICallback<OperationInfo>() {

                    @Override
                    public void onCallback(int code, String message, OperationInfo info) {
                        // Only a successful response that carries data is passed to
                        // AdPlaceResolver.
                        if (code == 0 && info != null) {
                            AdPlaceResolver.setOperationInfo(info);
                        }
                        // The caller's callback, if any, gets the raw result whether it succeeded
                        // or failed.
                        if (callback != null) {
                            callback.onCallback(code, message, info);
                        }
                    }
                });
    }
}
