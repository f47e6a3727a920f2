/*
 * Runs one account or payment request, chosen by an action code in its starting intent, and
 * returns the outcome to its caller as an activity result. Login, local login and account change
 * wrap a callback with LoginActivity, hand it to AssistActivity.setInvoker and then start
 * AssistActivity. A successful login must also pass AccountManager.startAuthenticate before it is
 * reported. Payment authenticates first, then opens the cashier the same way, shows a notice
 * dialog or reports failure. Each login, account and payment outcome goes to setCallbackResult,
 * which sets the result and finishes; the push action finishes directly, and an onResume watchdog
 * reports -1001 if the activity stays in the foreground.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.PlatformState;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platform.util.ToastUtil;
import com.baidu.platformsdk.account.AccountApi;
import com.baidu.platformsdk.account.PayHelper;
import com.baidu.platformsdk.message.MessageCodes;
import com.baidu.platformsdk.pay.model.PayAccount;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtil;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.List;

public class ConcertActivity extends Activity {
    /**
     * Set in onResume and cleared in onPause; the watchdog thread started by onResume polls it to
     * learn whether the activity has stayed in the foreground.
     */
    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // A missing action extra defaults to ACTION_LOGIN. A value matching no case runs no branch
        // and nothing here finishes the activity, which leaves the onResume watchdog to report
        // -1001 if it stays visible.
        int action = intent.getIntExtra(INTENT_KEY_ACTION, ACTION_LOGIN);
        Log.d("BDGameSDKLog","ConcertActivity action:"+action);
        switch (action){
            case ACTION_LOGIN:
                login(this);
                break;
            case ACTION_CHANGE_ACCOUNT:
                changeAccount(this);
                break;
            case ACTION_PAY:
                // The order info and the optional debug url are read from the intent and passed
                // unchanged to pay.
                pay(this, (PayOrderInfo) intent.getParcelableExtra(INTENT_KEY_PAY_ORDER_INFO), intent.getStringExtra(INTENT_KEY_PAY_DEBUG_URL));
                break;
            case ACTION_PUSH:
                String url = intent .getStringExtra(INTENT_KEY_URL);
                Log.d("BDGameSDKLog","ConcertActivity push"+url);

                // Push handling: with network and a logged-in user the url may go to the
                // platform's push handler, and without a login the host app is relaunched. With no
                // network but a login, neither happens.
                if(NetworkUtil.isNetworkAvailable(this.getApplicationContext()) && BDGameSDK.isLogined()) {
                    // 网络正常且已经登陆

                        if (isActivityExist(getApplicationContext(), BDContainerActivity.class)) {
                            new Intent();
                        } else {
                            // The url is handed over only when BDContainerActivity is not the top
                            // activity of any of the ten most recent tasks, a push handler is set
                            // and the platform status is ONLINE.
                            PlatformManager manager = PlatformManager.getInstance();
                            if (manager.pushHandler != null && manager.state.status == PlatformState.Status.ONLINE) {
                                manager.pushHandler.handlePush(url);
                            }
                        }
                }
                else if(!BDGameSDK.isLogined()){
                    // Not logged in: the launcher activity of the host package named by DeviceInfo
                    // is started, and FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
                    // instance of it in its task.
                    Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(DeviceInfo.getHostPackageName(getApplicationContext()));
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(launchIntent);
                }

                // The toast and finish run on every push path, whichever branch was taken above,
                // and no activity result is set for push.
                ToastUtil.showShort(this, MessageCodes.getMessage(55));

                finish();
                break;
            case ACTION_LOGIN_LOCAL:
                loginLocal(this);
                break;
        }
    }

    /**
     * Returns 1 when the top activity of the most recent of up to 20 running tasks belongs to
     * packageName, 2 when another listed task's top activity does, and 0 otherwise. For example, a
     * package that tops only the third task gives 2.
     */
    public static int isAppAlive(Context context, String packageName){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(20);
        if (tasksInfo.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        }
        for (ActivityManager.RunningTaskInfo taskinfo : tasksInfo) {
            if (taskinfo.topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        return 0;
    }
    /**
     * Reports whether cls is the top activity of any recent running task by comparing the
     * component string resolved for cls with each task's top activity, ignoring case. A class that
     * resolves to no activity gives false without querying tasks.
     */
    public static boolean isActivityExist(Context c, Class<?> cls) {
        boolean result = false;
        Intent i = new Intent(c, cls);
        ComponentName cmpName = i.resolveActivity(c.getPackageManager());

        if (cmpName != null) { // 非空判断
            String activityName = cmpName.toString();
            ActivityManager am = (ActivityManager) c
                    .getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfoList = am
                    .getRunningTasks(10); // 获取最近启动的10个task信息
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.topActivity.toString()
                        .equalsIgnoreCase(activityName)) {
                    // 找到task（因为一个task可能有多个activity）
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Extra holding the url handled by ACTION_PUSH.
     */
    public static final String INTENT_KEY_URL = "intent_key_url";
    /**
     * Action codes read from INTENT_KEY_ACTION in onCreate.
     */
    public static final int ACTION_LOGIN = 0;
    public static final int ACTION_CHANGE_ACCOUNT = 1;
    public static final int ACTION_PAY = 2;
    public static final int ACTION_PUSH = 3;
    public static final int ACTION_LOGIN_LOCAL = 4;
    public static final String INTENT_KEY_ACTION = "intent_key_action";
    /**
     * Extras carrying the PayOrderInfo parcelable and the debug url string for ACTION_PAY.
     */
    public static final String INTENT_KEY_PAY_ORDER_INFO = "intent_key_pay_order_info";
    public static final String INTENT_KEY_PAY_DEBUG_URL = "intent_key_pay_debug_url";

    /**
     * Login with bundle_key_autologin set to true; the callback is wrapped with LoginActivity and
     * given to AssistActivity.setInvoker before AssistActivity is started.
     */
    void login(Activity activity) {
        ICallback callback = new ICallback() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, Object obj) {
                Log.d("BDGameSDKLog","ConcertActivity login callback"+resultCode+resultDesc);
                // A failed login (non-zero code) is passed through unchanged; a successful one
                // must also pass AccountManager.startAuthenticate before it is reported.
                if (resultCode == 0) {
                    AccountManager.startAuthenticate(ConcertActivity.this, true, new ICallback() {
                        @Override
                        public void onCallback(int authCode, String authDesc, Object authObj) {
                            Log.d("BDGameSDKLog","ConcertActivity login callback"+"authenticatePrivate"+authCode+authDesc);
                            // On authentication success the original login code and text are
                            // reported. On failure -1001 is reported with the authentication text,
                            // or -1002 with the bdp_account_authenticate_failed string when that
                            // text is empty, and both failure cases call AccountApi.isLoggedIn
                            // first.
                            if (authCode == 0) {
                                setCallbackResult(resultCode, resultDesc, null);
                                return;
                            } else if (!TextUtils.isEmpty(authDesc)) {
                                AccountApi.isLoggedIn(ConcertActivity.this);
                                setCallbackResult(-1001, authDesc, null);
                                return;
                            } else {
                                AccountApi.isLoggedIn(ConcertActivity.this);

                                String resultMsg = ResourceUtils.getStringResource(ConcertActivity.this,"bdp_account_authenticate_failed");
                                setCallbackResult(-1002, resultMsg, null);
                                return;
                            }
                        }
                    });
                    return;
                } else {
                    setCallbackResult(resultCode, resultDesc, null);
                    return;
                }
            }
        };
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        // setInvoker is called before startActivity, so the invoker is already in place when
        // AssistActivity is launched.
        AssistActivity.setInvoker(new ActivityLauncher(callback, LoginActivity.class));
        Log.d("BDGameSDKLog", "ConcertActivity loginPrivate");
        activity.startActivity(intent);
    }

    /**
     * Same callback chain and result codes as login, with bundle_key_login_local also set on the
     * intent.
     */
    void loginLocal(Activity activity) {
        ICallback callback = new ICallback() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, Object obj) {
                Log.d("BDGameSDKLog","ConcertActivity login callback"+resultCode+resultDesc);
                if (resultCode == 0) {
                    AccountManager.startAuthenticate(ConcertActivity.this, true, new ICallback() {
                        @Override
                        public void onCallback(int authCode, String authDesc, Object authObj) {
                            Log.d("BDGameSDKLog","ConcertActivity login callback"+"authenticatePrivate"+authCode+authDesc);
                            if (authCode == 0) {
                                setCallbackResult(resultCode, resultDesc, null);
                                return;
                            } else if (!TextUtils.isEmpty(authDesc)) {
                                AccountApi.isLoggedIn(ConcertActivity.this);
                                setCallbackResult(-1001, authDesc, null);
                                return;
                            } else {
                                AccountApi.isLoggedIn(ConcertActivity.this);

                                String resultMsg = ResourceUtils.getStringResource(ConcertActivity.this,"bdp_account_authenticate_failed");
                                setCallbackResult(-1002, resultMsg, null);
                                return;
                            }
                        }
                    });
                    return;
                } else {
                    setCallbackResult(resultCode, resultDesc, null);
                    return;
                }
            }
        };
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.setInvoker(new ActivityLauncher(callback, LoginActivity.class));
        Log.d("BDGameSDKLog", "ConcertActivity loginLocal");
        activity.startActivity(intent);
    }
    /**
     * Account change uses the same callback chain and result codes as login, but starts
     * AssistActivity with auto-login off.
     */
    void changeAccount(Activity activity) {
        AccountManager manager = AccountManager.InstanceHolder.INSTANCE;
        ICallback callback = new ICallback() {
            @Override
            public void onCallback(final int resultCode, final String resultDesc, Object obj) {
                Log.d("BDGameSDKLog","ConcertActivity changeAccount callback"+resultCode+resultDesc);
                if (resultCode == 0) {
                    AccountManager.startAuthenticate(ConcertActivity.this, true, new ICallback() {
                        @Override
                        public void onCallback(int authCode, String authDesc, Object authObj) {
                            if (authCode == 0) {
                                setCallbackResult(resultCode, resultDesc, null);
                                return;
                            } else if (!TextUtils.isEmpty(authDesc)) {
                                AccountApi.isLoggedIn(ConcertActivity.this);
                                setCallbackResult(-1001, authDesc, null);
                                return;
                            } else {
                                AccountApi.isLoggedIn(ConcertActivity.this);

                                String resultMsg = ResourceUtils.getStringResource(ConcertActivity.this,"bdp_account_authenticate_failed");
                                setCallbackResult(-1002, resultMsg, null);
                                return;
                            }
                        }
                    });
                    return;
                } else {
                    setCallbackResult(resultCode, resultDesc, null);
                    return;
                }
            }
        };
        // When AccountManager.initContext exists and the manager's useInitContext is set,
        // AssistActivity is started from that context. Otherwise it is started from this activity
        // in a new task, with bundle_key_changeaccount_flag set.
        if (AccountManager.initContext != null && manager.useInitContext) {
            Intent intent = new Intent(AccountManager.initContext, AssistActivity.class);
            intent.putExtra("bundle_key_autologin", false);
            AssistActivity.setInvoker(new ActivityLauncher(callback, LoginActivity.class));
            Log.d("BDGameSDKLog", "ConcertActivity changeAccountPrivate[1]");
            AccountManager.initContext.startActivity(intent);
            return;
        }
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setInvoker(new ActivityLauncher(callback, LoginActivity.class));
        Log.d("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        activity.startActivity(intent);
    }


    /**
     * Authenticates with false where the login paths pass true, then branches on the result code.
     * 0 opens the cashier and 2 shows a notice dialog; any other code reports -3002 with the
     * returned text, or with a default message when that text is empty.
     */
    void pay(Activity activity, final PayOrderInfo payOrderInfo, final String debugUrl) {
        AccountManager.startAuthenticate(activity, false, new ICallback() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object obj) {
                Log.d("BDGameSDKLog","ConcertActivity authenticatePrivate callback"+resultCode+resultDesc);
                if (resultCode == 0) {
                    // Forwards the cashier's code, text and order unchanged as the activity
                    // result.
                    ICallback<PayOrderInfo> payCallback = new ICallback<PayOrderInfo>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, PayOrderInfo payOrderInfo) {
                            setCallbackResult(resultCode, resultDesc, payOrderInfo);
                        }
                    };
                    PayAccount payAccount = PayHelper.currentSession();
                    // Without a current pay session the cashier is not opened; -3002 is reported
                    // with the bdp_sdk_pay_error_1 string and the original order.
                    if (payAccount == null) {
                        payCallback.onCallback(-3002, getString(ResourceUtil.getResourceId(ConcertActivity.this, "bdp_sdk_pay_error_1", "string")), payOrderInfo);
                        return;
                    }
                    // AssistActivity receives the pay account, the order and the debug url as
                    // extras, and the invoker names CashierDeskActivity as its target.
                    Intent intent = new Intent(ConcertActivity.this, AssistActivity.class);
                    intent.putExtra("user", payAccount);
                    intent.putExtra("order", payOrderInfo);
                    intent.putExtra("callback_extra", debugUrl);
                    AssistActivity.setInvoker(new ActivityLauncher(payCallback, CashierDeskActivity.class));
                    Log.d("BDGameSDKLog", "ConcertActivity payPrivate");
                    startActivity(intent);
                    return;
                } else if (resultCode == 2) {
                    final Dialog dialog = new Dialog(ConcertActivity.this, ResourceUtil.getResourceId(ConcertActivity.this, "bdp_dialog_style", "style"));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(ResourceUtil.getResourceId(ConcertActivity.this, "bdp_dialog_notallow_pay", "layout"));

                    // resultDesc is read as title#content: "A#B" sets title A and content B. Text
                    // with no '#' or with more than one leaves the layout's own title and content.
                    String[] parts = resultDesc.split("#");
                    if (parts != null && parts.length == 2) {
                        ((TextView) dialog.findViewById(ResourceUtil.getResourceId(ConcertActivity.this, "title", "id"))).setText(parts[0]);
                        ((TextView) dialog.findViewById(ResourceUtil.getResourceId(ConcertActivity.this, "content", "id"))).setText(parts[1]);
                    }

                    ImageView btnClose = (ImageView) dialog.findViewById(ResourceUtil.getResourceId(ConcertActivity.this, "bd_close", "id"));
                    View btnSure = dialog.findViewById(ResourceUtil.getResourceId(ConcertActivity.this, "bd_ok", "id"));

                    // Close and confirm act alike: the dialog is dismissed, and -3002 is reported
                    // with the bdp_realname_auth_under_age string, which also finishes the
                    // activity.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            String resultMsg = getResources().getString(ResourceUtil.getResourceId(ConcertActivity.this, "bdp_realname_auth_under_age", "string"));
                            setCallbackResult(-3002, resultMsg, null);
                        }
                    };

                    btnClose.setOnClickListener(listener);
                    btnSure.setOnClickListener(listener);

                    dialog.show();
                    return;
                } else if (!TextUtils.isEmpty(resultDesc)) {
                    setCallbackResult(-3002, resultDesc, null);
                    return;
                } else {
                    String resultMsg = ResourceUtils.getStringResource(ConcertActivity.this,"bdp_account_authenticate_failed");
                    setCallbackResult(-3002, resultMsg, null);
                    return;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Each resume starts a new thread that checks isResumed at about 2000, 2500 and 3000 ms.
        // If an onPause comes before any of these checks, the thread only calls Logger.flush and
        // ends.
        super.onResume();
        isResumed = true;
        // 页面持续可见约3秒则视为无响应，结束并回调失败
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // 如果两秒后依然处于可见
                    if (isResumed) {
                        Thread.sleep(500);

                        if (isResumed) {
                            // 已经处于可见状态
                            // 再等待0.5 秒
                            Thread.sleep(500);

                            if (isResumed) {
                                Logger.flush();
                                // The toast and the result must run on the main thread, so they
                                // are posted to the main looper, which reports -1001 with a null
                                // description and finishes the activity.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConcertActivity.this, "未知错误，页面无响应", Toast.LENGTH_LONG).show();
                                        setCallbackResult(-1001, null, null);
                                    }
                                });
                                return;
                            }
                        }
                    }
                    Logger.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * RESULT_OK is returned in every case, and the real outcome is in the
     * intent_key_callback_result_code extra, with the description and an optional parcelable
     * payload next to it; the activity finishes at once.
     */
    private void setCallbackResult(int resultCode, String resultDesc, Parcelable extraData) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", extraData);
        Log.i("Changer","ConcertActivity  :"+resultCode+resultDesc);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
