/*
 * Stands in for the platform's game service, a Service in another app (the game-service app) that
 * can't be had here. A game binds it with BDGameSDK.conn; the SDK then sends login, pay and the
 * login-state calls to it through com.baidu.platformsdk.service.PlatformService. The other app's
 * login screen is played by a test's call to signIn; payments stay unpaid unless a test's call to
 * payNextOrder says otherwise.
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

import java.util.ArrayList;
import java.util.List;

public class GameServiceStandIn extends Service {

	/** The session the SDK started (app id, key, mode, orientation) */
	public static LoginSession session;
	/** The last payment asked for */
	public static PaymentRequest lastPayment;
	/** The calls that only start a page in the other app, and the onTag data, in order */
	public static final List<String> calls = new ArrayList<String>();

	private static String uid;
	private static String accessToken;
	private static String displayName;
	private static boolean paid;

	/** What the other app's login screen does when a user logs in */
	public static synchronized void signIn(String userId, String token, String name) {
		uid = userId;
		accessToken = token;
		displayName = name;
	}

	/** The next payment is answered as paid (0) instead of unpaid (-32) */
	public static synchronized void payNextOrder() {
		paid = true;
	}

	public static synchronized void reset() {
		session = null;
		lastPayment = null;
		calls.clear();
		uid = null;
		accessToken = null;
		displayName = null;
		paid = false;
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
				boolean answerPaid;
				synchronized (GameServiceStandIn.class) {
					lastPayment = request;
					answerPaid = paid && uid != null;
					paid = false;
				}
				callback.notifyResult(answerPaid ? 0 : -32, answerPaid ? "paid" : "unpaid", null);
			}

			@Override
			public void queryAuthenticateState(Callback callback) throws RemoteException {
				callback.notifyResult(0, "", "0");
			}

			@Override
			public void setConfig(String tag, String json) {
				calls.add("onTag " + tag + " " + json);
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
				calls.add("modifyPassword");
			}

			@Override
			public boolean isDebug() {
				return false;
			}

			@Override
			public void initialize() {
				calls.add("rechargeHistory");
			}

			@Override
			public void pause() {
				calls.add("changeBindPhone");
			}

			@Override
			public void resume() {
				calls.add("bindPhone");
			}
		};
	}
}
