/*
 * Runs one single-sign-on request against a bound ISsoService and reports at most one outcome.
 * When the service connects, a result callback is registered and requestSso is sent with
 * ssoVersion. The reply, the timeout task or a connection error each end in notifySuccess or
 * notifyFailure followed by release. These steps run directly on the main thread and are posted to
 * handler from other threads, and the done flag makes only the first outcome count.
 */
package com.baidu.platformsdk.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.Logger;
import com.baidu.sso.client.aidl.ISsoCallback;
import com.baidu.sso.client.aidl.ISsoService;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SsoLogin {

	/**
	 * Shared by every instance and sent as the argument of each requestSso call.
	 */
	public static String ssoVersion = "0";
	
	private String appTag;
	private Handler handler;
	private Context context;
	private SsoListener callback;
	/**
	 * Set by whichever of notifySuccess and notifyFailure runs first; later calls return at once,
	 * so a reply that arrives after a timeout changes nothing.
	 */
	private boolean done;
	boolean finished;
	private SsoTimeoutTask timeoutTask;
	private SsoServiceConnection serviceConnection;
	
	private static class ReleaseTask implements Runnable {
		final SsoLogin owner;
		ReleaseTask(SsoLogin owner) {
			this.owner = owner;
		}
		public void run() {
			owner.release();
		}
	}
	
	final class SsoServiceConnection implements ServiceConnection {

		private ISsoService ssoService;
		private ISsoCallback.Stub resultCallback;
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.trace();
			ssoService = ISsoService.Stub.asInterface(service);
			try {
				// The callback stub is created once per connection object and reused if the
				// service connects again.
				if (resultCallback == null) {
					resultCallback = new SsoResultCallback();
				}
				ssoService.registerCallback(resultCallback);
				ssoService.requestSso(ssoVersion);
			} catch (Exception ex) {
				// Any error while registering or requesting is reported as a failure, and the
				// connection is released.
				ex.printStackTrace();
				Logger.warn(SsoLogin.class.getSimpleName(), "SSO: " + appTag + ", service connect exception: " + ex.getMessage());
				if (callback != null) {
					if (Looper.myLooper() == Looper.getMainLooper()) {
						notifyFailure();
					} else {
						handler.post(new NotifyFailureTask(SsoLogin.this));
					}
				}
				if (Looper.myLooper() == Looper.getMainLooper()) {
					release();
				} else {
					handler.post(new ReleaseTask(SsoLogin.this));
				}
			}
		}
		public void onServiceDisconnected(ComponentName name) {
			Logger.trace();
			// Only drops the proxy; unbind then skips unregistering the callback.
			ssoService = null;
		}
		
		public void unbind() {
			if (ssoService != null) {
				try {
					ssoService.unregisterCallback(resultCallback);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	final class SsoTimeoutTask implements Runnable {		
		public void run() {
			Logger.trace();
			// Cleared first so that release does not try to remove the very task that is running.
			timeoutTask = null;
			if (callback != null) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					notifyFailure();
				} else {
					handler.post(new NotifyFailureTask(SsoLogin.this));
				}
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				release();
			} else {
				handler.post(new ReleaseTask(SsoLogin.this));
			}
		}
	}
	
	static final class NotifySuccessTask implements Runnable {
		
		final SsoLogin owner;
		final JSONObject object;
		NotifySuccessTask(SsoLogin owner, JSONObject object) {
			this.owner = owner;
			this.object = object;
		}
		public void run() {
			owner.notifySuccess();
		}
	}
	
	final void notifySuccess() {
		if (done) {
			return;
		}
		done = true;
	}
	
	final class SsoResultCallback extends ISsoCallback.Stub {

		@Override
		public void onResult(String result) {
			Logger.trace();
			if (result != null) {
				result = result.trim();
			}
			// A null, empty or whitespace-only reply skips parsing and goes straight to the
			// failure path below.
			if (!TextUtils.isEmpty(result)) {
				try {
					Object value = new JSONTokener(result).nextValue();
					if (value instanceof JSONObject) {
						JSONObject object = (JSONObject) value;
						// Success is any JSON object without an error_code key. An array, a plain
						// value, an object with error_code or a parse exception all fall through
						// to failure.
						if (!object.has("error_code")) {
							if (callback != null) {
								if (Looper.myLooper() == Looper.getMainLooper()) {
									notifySuccess();
								} else {
									handler.post(new NotifySuccessTask(SsoLogin.this, object));
								}
							}
							
							if (Looper.myLooper() == Looper.getMainLooper()) {
								release();
							} else {
								handler.post(new ReleaseTask(SsoLogin.this));
							}
							// Returning here keeps a successful reply from also reaching the
							// failure notification below.
							return;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Logger.warn(SsoLogin.class.getSimpleName(), "SSO: " + appTag + ", service connect exception: " + ex.getMessage());
				}
			}
			
			if (callback != null) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					notifyFailure();
				} else {
					handler.post(new NotifyFailureTask(SsoLogin.this));
				}
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				release();
			} else {
				handler.post(new ReleaseTask(SsoLogin.this));
			}
		}
	}
	
	static final class NotifyFailureTask implements Runnable {
		final SsoLogin owner;
		NotifyFailureTask(SsoLogin owner) {
			this.owner = owner;
		}
		public void run() {
			owner.notifyFailure();
		}
	}
	
	final void notifyFailure() {
		if (done) {
			return;
		}
		done = true;
	}

	/**
	 * Calling this again does nothing, because the timeout task and the connection are both set to
	 * null after cleanup.
	 */
	final void release() {
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
		if (serviceConnection != null) {
			try {
				// The callback is unregistered before unbinding. An error from either step is
				// printed, and the connection is still dropped.
				serviceConnection.unbind();
				context.unbindService(serviceConnection);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			serviceConnection = null;
		}
	}
}
