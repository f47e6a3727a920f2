/*
 * Fans out the login broadcast action to a list of callbacks. The system receiver is registered on
 * the application context lazily, on the first register call, and is unregistered only by
 * unregisterAll. unregister just drops one callback. Each broadcast passes its result_code and
 * result_desc extras to every registered callback in list order.
 */
package com.baidu.platformsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听登录广播，并通知已注册的callback
 */
public final class LoginReceiver extends BroadcastReceiver {
  private List<ICallback<Void>> callbacks = null;
  private Context appContext;

  public LoginReceiver(Context context) {
    // Registration is done on the application context, not on the context that was passed in.
    this.appContext = context.getApplicationContext();
  }

  public final void register(ICallback<Void> callback) {
    if(this.callbacks == null) {
      this.callbacks = new ArrayList(1);
      IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
      if(Build.VERSION.SDK_INT >= 33) {
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        this.appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        this.appContext.registerReceiver(this, filter);
      }
    }

    this.callbacks.add(callback);
  }

  public final void unregister(ICallback<Void> callback) {
    if(this.callbacks != null) {
      // Even when the list becomes empty, the receiver stays registered; onReceive then skips the
      // empty list.
      this.callbacks.remove(callback);
    }

  }

  public final void unregisterAll() {
    if(this.callbacks != null) {
      this.callbacks.clear();
      this.callbacks = null;
      this.appContext.unregisterReceiver(this);
    }

  }

  public final void onReceive(Context context, Intent intent) {
    Log.i("GameService", "onReceive brocastLogout");
    if("com.baidu.platformsdk.intent.login".equals(intent.getAction()) && this.callbacks != null && this.callbacks.size() > 0) {
      // A broadcast without result_code is delivered as -1001.
      int resultCode = intent.getIntExtra("result_code", -1001);
      String resultDesc = intent.getStringExtra("result_desc");

      for(int i = 0; i < this.callbacks.size(); ++i) {
        ICallback callback = this.callbacks.get(i);

        try {
          callback.onCallback(resultCode, resultDesc, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }
}
