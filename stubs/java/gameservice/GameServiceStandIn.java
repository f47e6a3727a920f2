/*
 * Stands in for the platform's game service, a Service in another app (the game-service app) that
 * can't be had here. A game binds it with BDGameSDK.conn; the SDK then sends login, pay and the
 * login-state calls to it through com.baidu.platformsdk.service.PlatformService. The other app's
 * login screen is played by a test's call to signIn; payments stay unpaid.
 */
package gameservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.platformsdk.LoginSession;
import com.baidu.platformsdk.service.Callback;
import com.baidu.platformsdk.service.PaymentRequest;
import com.baidu.platformsdk.service.PlatformService;
import com.baidu.platformsdk.service.ServiceInfo;

public class GameServiceStandIn extends Service {

	/** The session the SDK started (app id, key, mode, orientation) */
	public static LoginSession session;
	/** The last payment asked for */
	public static PaymentRequest lastPayment;

	private static String uid;
	private static String accessToken;
	private static String displayName;

	/** What the other app's login screen does when a user logs in */
	public static synchronized void signIn(String userId, String token, String name) {
		uid = userId;
		accessToken = token;
		displayName = name;
	}

	public static synchronized void reset() {
		session = null;
		lastPayment = null;
		uid = null;
		accessToken = null;
		displayName = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PlatformService.Stub() {

			@Override
			public void startSession(LoginSession loginSession, Callback callback) throws RemoteException {
				session = loginSession;
				callback.notifyResult(0, "", "");
			}

			@Override
			public boolean isReady() {
				synchronized (GameServiceStandIn.class) {
					return uid != null;
				}
			}

			@Override
			public String getUserName() {
				synchronized (GameServiceStandIn.class) {
					return uid;
				}
			}

			@Override
			public String getUid() {
				synchronized (GameServiceStandIn.class) {
					return accessToken;
				}
			}

			@Override
			public void isSignedIn() {
				signIn(null, null, null);
			}

			@Override
			public void startPayment(PaymentRequest request, String token, Callback callback) throws RemoteException {
				synchronized (GameServiceStandIn.class) {
					lastPayment = request;
				}
				callback.notifyResult(-32, "unpaid", null);
			}

			@Override
			public void queryAuthenticateState(Callback callback) throws RemoteException {
				callback.notifyResult(0, "", "0");
			}

			@Override
			public void setConfig(String tag, String json) {
			}

			@Override
			public ServiceInfo getAccountInfo() {
				synchronized (GameServiceStandIn.class) {
					if (uid == null) {
						return null;
					}
					ServiceInfo info = new ServiceInfo();
					info.title = uid;
					info.url = accessToken;
					info.token = displayName;
					info.code = 1;
					return info;
				}
			}

			@Override
			public void destroy() {
			}

			@Override
			public boolean isDebug() {
				return false;
			}

			@Override
			public void initialize() {
			}

			@Override
			public void pause() {
			}

			@Override
			public void resume() {
			}
		};
	}
}
