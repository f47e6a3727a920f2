/*
 * Stand-in for another app's single-sign-on service (the vendor's SSO host app) that a client binds
 * through com.baidu.sso.client.aidl.ISsoService. It answers requestSso with the account signed in
 * to the passport SDK stand-in ({"uid","username","bduss"}), or with an error_code when none is.
 */
package com.baidu.sso.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sso.client.aidl.ISsoCallback;
import com.baidu.sso.client.aidl.ISsoService;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoService extends Service {
    private final RemoteCallbackList<ISsoCallback> callbacks = new RemoteCallbackList<ISsoCallback>();

    private final ISsoService.Stub binder = new ISsoService.Stub() {
        @Override
        public void registerCallback(ISsoCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(ISsoCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public void requestSso(String version) {
            String answer = answer();
            int n = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        callbacks.getBroadcastItem(i).onResult(answer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
        }
    };

    private static String answer() {
        JSONObject json = new JSONObject();
        try {
            SapiAccount account = SapiAccountManager.getInstance().getSession();
            if (account == null) {
                json.put("error_code", 1);
                json.put("error_msg", "no signed-in account");
            } else {
                json.put("uid", account.uid);
                json.put("username", account.username);
                json.put("bduss", account.bduss);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
