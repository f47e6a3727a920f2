/*
 * Runs a short-lived, untitled Activity that relays a login, payment, account-switch or float-menu
 * request to a TempActivity in another package, then hands that activity's result to the caller's
 * IResponse. A static launcher stores the callback in pendingResponse and starts this Activity.
 * onCreate moves the callback into a per-instance CallbackHolder, clears the static field and
 * starts the external activity for a result. onActivityResult reports the returned code and
 * description to the callback and finishes. The launcher must run before onCreate, because an
 * instance created with no pending callback finishes at once.
 */
package com.baidu.gamesdk.bridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

public class CallbackActivity extends Activity {

    public static final String INTENT_KEY_PARAMS = "intent_key_params";
    private CallbackHolder holder;

    /**
     * Holds one callback between a static launcher and the next onCreate; a second launch before
     * that onCreate replaces the first callback.
     */
    private static IResponse<Void> pendingResponse = null;
    /**
     * Read only when a float_view request is built in onCreate, so a change made after that has no
     * effect on a request already sent.
     */
    public static boolean IS_AIDL_START = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before any content is set, so this comes before
        // every other step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (pendingResponse == null) {
            finish();
            return;
        }
        holder = new CallbackHolder();
        holder.activity = this;
        holder.callback = pendingResponse;
        // Cleared so a later launch, or a recreation of this Activity, cannot reuse the same
        // callback; a recreated instance finds null and finishes.
        pendingResponse = null;
        String params = null;
        if (getIntent() != null) {
            params = getIntent().getStringExtra(INTENT_KEY_PARAMS);
        }
        if (!TextUtils.isEmpty(params)) {
            // Each recognised value builds an explicit Intent to the same external component,
            // copies the extras that request needs and starts it with request code 0; an
            // unrecognised value starts nothing.
            if (params.equals("float_view")) {
                Log.i("CallBackActivity", "startShowFloatView ");
                boolean isAidlStart = IS_AIDL_START;
                int downOnOff = getIntent().getIntExtra("downOnOff", 0);
                String url = getIntent().getStringExtra("url");
                String buildH5 = getIntent().getStringExtra("buildH5");
                Intent intent = new Intent();
                ComponentName localComponentName = new ComponentName(
                        "com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity");
                intent.setComponent(localComponentName);
                intent.putExtra("isAidlStart", isAidlStart); //判断是否aidl启动float菜单
                intent.putExtra("params", params);
                intent.putExtra("downOnOff", downOnOff);
                intent.putExtra("url", url);
                intent.putExtra("buildH5", buildH5);

                startActivityForResult(intent, 0);
            } else if (params.equals("login")) {
                Log.i("CallBackActivity", "startLogin ");
                Intent intent = new Intent();
                ComponentName localComponentName = new ComponentName(
                        "com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity");
                intent.setComponent(localComponentName);
                intent.putExtra("params", params);
                startActivityForResult(intent, 0);
            } else if (params.equals("pay")) {
                Log.i("CallBackActivity", "startPay ");
                // The order arrives as a Parcelable extra set by pay and is forwarded under the
                // same key.
                PayOrderInfo cpOrderBean = getIntent().getParcelableExtra("PayOrderInfo");
                Intent intent = new Intent();
                ComponentName localComponentName = new ComponentName(
                        "com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity");
                intent.setComponent(localComponentName);
                intent.putExtra("params", params);
                intent.putExtra("PayOrderInfo", cpOrderBean);
                startActivityForResult(intent, 0);
            } else if (params.equals("change_account")) {
                Log.i("CallBackActivity", "change_account ");
                Intent intent = new Intent();
                ComponentName localComponentName = new ComponentName(
                        "com.baidu.platformsdk.wxpay", "com.baidu.gamesdk.impl.TempActivity");
                intent.setComponent(localComponentName);
                intent.putExtra("params", params);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing resultCode extra, or null data from a cancelled child that returns none,
        // defaults to 1.
        int resultCodeReturn = data != null ? data.getIntExtra("resultCode", 1) : 1;
        // resultDes stays null when the child returns no data or no such extra.
        String resultDesReturn = data != null ? data.getStringExtra("resultDes") : null;
        CallbackHolder current = holder;
        // The callback's data argument is null here; only the code and the description come from
        // the child.
        current.callback.onResponse(resultCodeReturn, resultDesReturn, null);
        // Guarded so that an activity already finishing is not asked to finish again.
        if (current.activity != null && !current.activity.isFinishing()) {
            current.activity.finish();
        }
    }

    /**
     * Sets pendingResponse before startActivity so that onCreate finds it; the three extras are
     * copied on into the float-menu request.
     */
    public static void showFloatView(Activity activity, int downOnOff, String url, String buildH5, IResponse<Void> callback) {
        Log.i("CallBackActivity", "showFloatView ");
        Intent intent = new Intent(activity, CallbackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "float_view");
        intent.putExtra("downOnOff", downOnOff);
        intent.putExtra("url", url);
        intent.putExtra("buildH5", buildH5);
        pendingResponse = callback;
        activity.startActivity(intent);
    }

    /**
     * Each launcher follows the same order: fill the Intent, store the callback, then start this
     * Activity.
     */
    public static void login(Context context, String uid, IResponse<Void> callback) {
        Intent intent = new Intent(context, CallbackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "login");
        pendingResponse = callback;
        context.startActivity(intent);
    }

    public static void pay(Activity activity, PayOrderInfo paySign, IResponse<Void> callback) {
        Intent intent = new Intent(activity, CallbackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "pay");
        intent.putExtra("PayOrderInfo", paySign);
        pendingResponse = callback;
        activity.startActivity(intent);
    }

    public static void changeAccount(Context context, String uid, IResponse<Void> callback) {
        Intent intent = new Intent(context, CallbackActivity.class);
        intent.putExtra(INTENT_KEY_PARAMS, "change_account");
        pendingResponse = callback;
        context.startActivity(intent);
    }

    /**
     * Binds the running instance to the callback it must answer, so onActivityResult reports to
     * the callback captured in onCreate and not to whatever pendingResponse holds by then.
     */
    static final class CallbackHolder {
        Activity activity;
        IResponse<Void> callback;
    }
}
