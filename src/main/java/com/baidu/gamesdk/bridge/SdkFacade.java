/*
 * Gives the game a static entry point to the platform SDK: nearly every method delegates to the
 * GameUpdateManager singleton. Several methods wrap the caller's IResponse in an ICallback adapter
 * that maps platform result codes into the codes the game sees. initialize must run first; it
 * copies the BDGameSDKSetting values into a LoginSession and hands that session to the manager.
 * Login, account-switch and exit callbacks end in AccountHelper.onLoginSuccess on success, and pay
 * may first send a guest through an account upgrade, then retry the payment from PayCallback.
 */
package com.baidu.gamesdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.AdPlaceResolver;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ContextInitializer;
import com.baidu.platformsdk.GameUpdateManager;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.PayRecord;
import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.ResultListener;
import com.baidu.platformsdk.VoidCallbackAdapter;
import com.baidu.platformsdk.VoidCallbackForwarder;
import com.baidu.platformsdk.config.FeatureFlags;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public final class SdkFacade {

   private static Handler mainHandler = new Handler(Looper.getMainLooper());
   public static boolean enabled = true;
   
   static Intent pendingIntent = null;

   public static void initialize(Context context, final BDGameSDKSetting setting) {
       Log.i("OPlatform", "Version: " + GameUpdateManager.getInstance().getVersion());

       GameUpdateManager manager = GameUpdateManager.getInstance();
       LoginSession config = new LoginSession();
       // The app id becomes the session userId, the app key becomes its token, and the channel id
       // becomes its displayName.
       config.userId = setting.getAppID();
       config.token = setting.getAppKey();
       config.displayName = DeviceInfo.getChannelId();
       // Only DEBUG selects the SPECIAL session mode; RELEASE or a null domain selects NORMAL.
       if (BDGameSDKSetting.Domain.DEBUG.equals(setting.getDomain())) {
           config.mode = LoginSession.SessionMode.SPECIAL;
       } else {
           config.mode = LoginSession.SessionMode.NORMAL;
       }
       // 1 = portrait, 0 = landscape
       if (BDGameSDKSetting.Orientation.PORTRAIT.equals(setting.getOrientation())) {
           config.setState(1);
       } else {
           config.setState(0);
       }
       manager.initialize(context, config);

       GameUpdateManager.getInstance().registerPayListener(new ResultListener() {

           @Override
           public void onResult(int act, String url) {
               Hashtable<String, String> map = new Hashtable<String, String>();
               map.put("act", String.valueOf(act));
               map.put("url", url);
           }
       });
   }
   
   public static void registerExitCallback(final Activity activity, final IResponse<Void> callback) {
       GameUpdateManager manager = GameUpdateManager.getInstance();
       // Builds a chain: the ChangerCallback is wrapped for the manager, then for the account
       // manager, and the outer forwarder is stored as loginCallback on the login session
       // singleton, replacing any earlier value.
       ChangerCallback changerCallback = ChangerCallback.create(activity, callback);
       AccountManager accountManager = AccountManager.InstanceHolder.INSTANCE;
       VoidCallbackAdapter wrappedCallback = new VoidCallbackAdapter(manager, changerCallback);
       com.baidu.platformsdk.login.LoginSession.InstanceHolder.instance.loginCallback = new VoidCallbackForwarder(accountManager, wrappedCallback);
   }
   
   public static void onResume() {
   }
   
   public static void onPause() {
   }

   public static boolean queryAuthenticateState(Context context, final IResponse<Integer> response) {
       // The boolean comes straight from the manager, and the callback passes codes and values
       // through without remapping.
       ICallback<Integer> callback = ResponseCallback.create(response);
       return GameUpdateManager.getInstance().queryAuthenticateState(context, callback);
   }

   public static boolean queryAntiAddiction(final IResponse<Long> response) {
       ICallback<Long> responseCallback = new ResponseCallback<Long>(response);
       // Anti-addiction time is read through queryOnlineTime, and the Long result reaches the
       // caller unchanged through ResponseCallback.
       return GameUpdateManager.getInstance().queryOnlineTime(responseCallback);
   }

   public static void setAntiAddictionListener(final IResponse<Long> response) {
       ICallback<Long> responseCallback = new ResponseCallback<Long>(response);
       GameUpdateManager.getInstance().setTimeCallback(responseCallback);
   }
   
   public static void prepare() {
   }

   public static void changeAccount(Context context, IResponse<Void> callback) {
       // Switch-account outcomes go through AccountCallback, which hands success to AccountHelper
       // and reports only some failures to the caller.
       AccountCallback responseCallback = AccountCallback.create(context, callback);
       GameUpdateManager.getInstance().startAccountAction(context, responseCallback);
   }


   public static void login(Context context, IResponse<Void> callback) {
       // On success the response is handed to AccountHelper; platform codes -1002 and -1001 become
       // -20 and -21 (see LoginCallback).
       LoginCallback responseCallback = LoginCallback.create(context, callback);
       GameUpdateManager.getInstance().startLogin(context, responseCallback);
   }

   public static void loginLocal(Context context, IResponse<Void> callback) {
       // Uses the same LoginCallback mapping as login but opens the user center instead of the
       // login flow.
       GameUpdateManager.getInstance().startUserCenter(context, LoginCallback.create(context, callback));
   }

   public static void logout(Context context) {
       GameUpdateManager.getInstance().logout(context);
   }

   public static void stopSession(Context context) {
       GameUpdateManager.getInstance().release();
   }

   public static boolean isLoggedIn() {
       return GameUpdateManager.getInstance().hasSession();
   }

   public static String getLoginUid() {
       return GameUpdateManager.getInstance().getLoginUid();
   }

   public static String getAccessToken() {
       return GameUpdateManager.getInstance().getAccessToken();
   }

   public static BDPlatformUser getCurrentUser(Context context) {
       return GameUpdateManager.getInstance().getLoginUser(context);
   }

   public static String getVersion() {
       return GameUpdateManager.getInstance().getVersion();
   }

   public static void changePassword(Context context) {
       GameUpdateManager.getInstance().changePassword(context);
   }

   public static boolean hasBindPhoneNum() {
       return GameUpdateManager.getInstance().isAccountEnabled();
   }

   public static String getChannel(Context context) {
       return GameUpdateManager.getInstance().getChannel(context);
   }

   public static void showOrderDetail(Context context) {
       GameUpdateManager.getInstance().showOrderDetail(context);
   }

   public static void changeBindPhone(Context context) {
       GameUpdateManager.getInstance().changeBindPhone(context);
   }
   
   public static void bindMobile(Context context) {
       GameUpdateManager.getInstance().bindMobile(context);
   }

   public static void startSwitchAccount(Context context) {
       GameUpdateManager.getInstance().startSwitchAccount(context);
   }

   public static void logStatistics(Context context) {
       GameUpdateManager.getInstance().logStatistics(context);
   }

   public static boolean pay(final Context context, final PayOrderInfo payInfo, final String params, final IResponse<PayOrderInfo> callback) {

       // Looked up first so that a guest can be detected; a null user skips the upgrade and pays
       // directly.
       final BDPlatformUser user = GameUpdateManager.getInstance().getLoginUser(context);

       FeatureFlags flags = FeatureFlags.DefaultHolder.instance;
       // An empty or null flag counts as "1", which always takes the direct payment path below.
       String bLogin = !TextUtils.isEmpty(flags.payLoginValue) ? flags.payLoginValue : "1";
       // a guest has to log in before paying when the flag is "0"
       if (bLogin.equals("0") && user != null && user.isGuest()) {
           PayCallback payCallback = new PayCallback(context, payInfo, params, callback);

           // Returns true as soon as the upgrade starts. PayCallback retries the payment after the
           // upgrade reports code 0 and reports any other code as -30 with the original order.
           GameUpdateManager.getInstance().upgradeGuest(context, payCallback, 3);
           return true;
       }

       // Direct payment: the manager's boolean is returned, and its result codes are remapped by
       // PayResultCallback.
       return GameUpdateManager.getInstance().pay(context, payInfo, params, PayResultCallback.create(callback));
   }

   public static boolean isAdSdkAvailable() {
       return isReady();
   }

   public static void trackEvent(Context context, String eventId, Map<String, String> map) {
       // Both eventId and map must be non-empty, and map must not be null, because isEmpty is
       // called on it outside any try.
       if (!TextUtils.isEmpty(eventId) && !map.isEmpty() && map.size() != 0) {
           try {
               // Any exception from building the JSON or logging the event is caught and logged,
               // not thrown to the caller.
               JSONObject jsonObject = new JSONObject(map);
               GameUpdateManager.getInstance().logEvent(context, eventId, jsonObject);
               
           } catch (Exception e) {
               Log.e("bdp_ontag", "Exception: eventId or map is error", e);
           }
       } else {
           try {
               // Throws and catches at once only so that Log.e records a stack trace showing where
               // the empty input came from.
               throw new Exception();
           } catch (Exception e) {
                   Log.e("bdp_ontag", "Exception: eventId or map is empty", e);
           }
       }
   }
   
   public static boolean queryOrderStatus(Context context, final String orderId, final IResponse<PayRecord> callback) {
       return GameUpdateManager.getInstance().queryOrderStatus(context, orderId, PayRecordCallback.create(callback));
   }
   
   public static boolean isReady() {
       // true when the Baidu ads SDK is on the classpath
       try {
           Class.forName("com.baidu.mobads.AdView");
           return true;
       } catch (ClassNotFoundException e) {
           return false;
       }
   }
   
   public static String getAdPlaceId(BDGameSDK.AdPlaceIdType type) {
       return AdPlaceResolver.getPlaceId(type);
   }

   /**
    * Continuation for a guest upgrade started by pay: it keeps the original order, params and
    * response so that the payment can be issued once the upgrade succeeds.
    */
   static final class PayCallback implements ICallback {

       private Context context;
       private PayOrderInfo payInfo;
       private String params;
       private IResponse<PayOrderInfo> callback;

       PayCallback(final Context context, final PayOrderInfo payInfo, final String params, final IResponse<PayOrderInfo> callback) {
           this.context = context;
           this.payInfo = payInfo;
           this.params = params;
           this.callback = callback;
       }

       @Override
       public void onCallback(int code, String message, Object args) {
           if (code == 0) {
               // Syncs login state before the retry; the retry's result is then mapped by
               // PayResultCallback exactly as in a direct payment.
               AccountHelper.syncLoginState(context);
               GameUpdateManager.getInstance().pay(context, payInfo, params, PayResultCallback.create(callback));
           } else {
               if (callback != null) {
                   // -30 is the same code PayResultCallback reports for platform code -3001.
                   callback.onResponse(-30, message, payInfo);
               }
           }
       }
   }

   final static class PayResultCallback implements ICallback {

       private IResponse<PayOrderInfo> response;

       private PayResultCallback(final IResponse<PayOrderInfo> response) {
           this.response = response;
       }

       public static PayResultCallback create(final IResponse<PayOrderInfo> response) {
           return new PayResultCallback(response);
       }

       /**
        * Maps platform pay codes: -3002 to -31, -3001 to -30, 0 to 0, and any other code to -32.
        * Example: code 5 reaches the caller as -32 with the same message.
        */
       @Override
       public void onCallback(int code, String message, Object args) {
           if (response != null) {
               // args must be a PayOrderInfo or null, or the cast throws.
               PayOrderInfo info = (PayOrderInfo)args;
               switch (code) {
                   case -3002:
                       response.onResponse(-31, message, info);
                       break;
                   case -3001:
                       response.onResponse(-30, message, info);
                       break;
                   case 0:
                       response.onResponse(0, message, info);
                       break;
                   default:
                       response.onResponse(-32, message, info);
               }
           }
       }

   }

   final static class LoginCallback implements ICallback {

       private IResponse<Void> response;
       private Context context;

       private LoginCallback(final Context context, final IResponse<Void> response) {
           this.response = response;
           this.context = context;
       }

       public static LoginCallback create(final Context context, final IResponse<Void> response) {
           return new LoginCallback(context, response);
       }

       @Override
       public void onCallback(int code, String message, Object args) {
           // Only 0, -1002 and -1001 are handled; any other code produces no response at all.
           if (code == 0) {
               AccountHelper.onLoginSuccess(context, response);

           } else if (code == -1002) {
               if (response != null) {
                   response.onResponse(-20, message, null);
               }

           } else if (code == -1001) {
               if (response != null) {
                   response.onResponse(-21, message, null);
               }
           }
       }

   }

   final static class PayRecordCallback implements ICallback<PayRecord> {

       private IResponse<PayRecord> response;

       private PayRecordCallback(final IResponse<PayRecord> response) {
           this.response = response;
       }

       public static PayRecordCallback create(final IResponse<PayRecord> response) {
           return new PayRecordCallback(response);
       }

       @Override
       public void onCallback(int code, String message, PayRecord args) {
           // Passes every code, message and record through unchanged, whether or not the code is
           // 0.
           if (response != null) {
               switch (code) {
                   case 0:
                       response.onResponse(0, message, args);
                       break;
                   default:
                       response.onResponse(code, message, args);
                   break;
               }
           }
       }

   }

   final static class AccountCallback implements ICallback {

       private IResponse<Void> response;
       private Context context;

       /**
        * Selects the failure handling below; the constructor sets it to 1.
        */
       private int mode;

       private AccountCallback(final Context context, final IResponse<Void> response) {
           this.response = response;
           this.context = context;
           this.mode = 1;
       }

       public static AccountCallback create(final Context context, final IResponse<Void> response) {
           return new AccountCallback(context, response);
       }

       @Override
       public void onCallback(int code, String message, Object args) {
           // A null message makes equals throw. That and any other exception is caught and
           // printed, and the caller then gets no response.
           try {
               Log.i("Changer", "onCallback arg0 :" + code);
               if (code == 0) {
                   AccountHelper.onLoginSuccess(context, response);

               } else {
                   // In mode 1 a failure is reported as -21 only when the message equals the
                   // localized bdp_account_authenticate_failed string; any other failure gets no
                   // response.
                   if (mode == 1) {
                       if (message.equals(ResourceUtils.getStringResource(context, "bdp_account_authenticate_failed"))) {
                           if (response != null) {
                               response.onResponse(-21, message, null);
                           }
                       }
                   } else if (mode == 2) {
                       // Mode 2 logs out first, then reports -21 with the localized
                       // bd_game_login_user_cancel text instead of the platform message.
                       logout(context);
                       if (response != null) {
                           response.onResponse(-21, ResourceUtils.getStringResource(context, "bd_game_login_user_cancel"), null);
                       }
                   }
               }

           } catch (Exception e) {
               e.printStackTrace();
           }
       }

   }

   final static class ResponseCallback<T> implements ICallback<T> {

       private IResponse<T> response;

       private ResponseCallback(final IResponse<T> response) {
           this.response = response;
       }

       /**
        * Typed only for Integer; the Long wrappers above call the private constructor directly,
        * which the enclosing class is allowed to do.
        */
       public static ICallback<Integer> create(final IResponse<Integer> response) {
           return new ResponseCallback<Integer>(response);
       }

       @Override
       public void onCallback(int code, String message, T args) {
           if (response != null) {
               response.onResponse(code, message, args);
           }
       }

   }
   
   public final static class ChangerCallback implements ICallback {
       
       private Activity activity;
       private IResponse<Void> response;
       private ChangerCallback(Activity activity, IResponse<Void> response) {
           this.activity = activity;
           this.response = response;
       }
       
       public static ChangerCallback create(Activity activity, IResponse<Void> response) {
           return new ChangerCallback(activity, response);
       }
       
       @Override
       public void onCallback(int code, String message, Object args) {
           Log.i("Changer", "onCallback arg0 :" + code);
           // Non-zero codes are logged but never reported, so the caller hears only of success.
           if (code == 0) {
               AccountHelper.onLoginSuccess(activity, response);
           }
       }
   }
   
   public final static class LoginListener implements ChannelCallback, ContextInitializer {
       
       private Context context;
       private LoginHandler listener;
       
       public LoginListener(final Context context, final LoginHandler listener) {
          this.context = context;
          this.listener = listener;
       }

       @Override
       public String getChannel() {
           return "91";
       }

       @Override
       public void reset() {
           GameUpdateManager.getInstance().release();
       }

       @Override
       public void init(Context context) {
           // Passes this listener to the handler together with the context it was given, and does
           // nothing when no handler was supplied.
           if (listener != null) {
               listener.handle(context, LoginListener.this);
           }
       }
       
       @Override
       public void setActive(boolean bindState) {
           // true registers this listener with the manager; false registers null in its place.
           if (bindState) {
               GameUpdateManager.getInstance().registerLoginListener(LoginListener.this);
           } else {
               GameUpdateManager.getInstance().registerLoginListener(null);
           }
       }
    }
   
}
