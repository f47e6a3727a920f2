/*
 * Delivers payment progress text, a one-off event and a final status with data to subclass hooks,
 * always on the main thread. Each post method calls its hook directly when already on the main
 * thread. Otherwise it queues a message to a handler on the main looper, and message codes 1, 2
 * and 3 select the hook.
 */
package com.baidu.platformsdk.pay.channel.paymode;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.platformsdk.pay.result.PayResultStatus;

public abstract class PayCallback<T> {

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        onTextResult((String) msg.obj);
                        break;
                    case 2:
                        onEvent();
                        break;
                    case 3:
                        // The status and data travel as a two-element array and are cast back to T
                        // unchecked.
                        Object[] result = (Object[]) msg.obj;
                        onResult((PayResultStatus) result[0], (T) result[1]);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onTextResult(String text) {}

    protected void onEvent() {}

    protected abstract void onResult(PayResultStatus resultStatus, T result);

    public final void postText(String text) {
        // A direct call runs synchronously and can run ahead of messages still queued from other
        // threads; an exception from the hook reaches the caller here but is only printed on the
        // queued path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onTextResult(text);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }

    public final void postEvent() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onEvent();
        } else {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    public final void postResult(PayResultStatus resultStatus, T result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(resultStatus, result);
        } else {
            Message msg = new Message();
            msg.what = 3;
            msg.obj = new Object[] {
                    resultStatus, result
            };
            handler.sendMessage(msg);
        }
    }
}
