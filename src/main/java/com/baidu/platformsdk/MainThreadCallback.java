/*
 * Wraps an ICallback so that it runs on the main thread. Calls already on the main looper are
 * forwarded at once; calls from other threads are posted to a main-looper Handler. Exceptions from
 * the delegate are logged, not rethrown, and a null delegate turns every call into a no-op.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MainThreadCallback<T> implements ICallback<T> {
  ICallback<T> delegate;

  public static <T> MainThreadCallback<T> wrap(ICallback<T> callback) {
    return new MainThreadCallback(callback);
  }

  private MainThreadCallback(ICallback<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public final void onCallback(final int resultCode, final String resultDesc, final T extraData) {
    if(this.delegate == null) {
      return;
    }

    if(Looper.myLooper() != Looper.getMainLooper()) {
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
        @Override
        public final void run() {
          try {
            delegate.onCallback(resultCode, resultDesc, extraData);
          } catch (Exception e) {
            e.printStackTrace();
            Log.e("BaiduGameSdkLog", "onCallback", e);
          }

        }
      });
    } else {
      try {
        this.delegate.onCallback(resultCode, resultDesc, extraData);
      } catch (Exception e) {
        e.printStackTrace();
        Log.e("BaiduGameSdkLog", "onCallback", e);
      }
    }

  }
}
