/*
 * Defines the binder contract for a remote game service, along with the stub and proxy that carry
 * it. On the caller side, the proxy writes the interface token and each argument into a Parcel,
 * sends it with a fixed transaction code, and reads back an exception marker and any result. On
 * the service side, Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the implementation and writes the reply. Both sides number the methods as offsets 0 to 13 from
 * FIRST_CALL_TRANSACTION, so method order, switch cases and proxy codes must stay in step.
 */
package com.baidu.platformsdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 游戏服务（另一应用里的平台服务）的 Binder 接口，BDGameSDK.conn 绑定后经 Stub.asInterface 取得。
 * 写法同 Callback：Stub 在服务端收调用，Proxy 在调用端按同样的顺序写参数。
 */
public interface PlatformService extends IInterface {
	/**
	 * Every proxy call writes this interface token and enforceInterface checks it, so both
	 * processes must use the identical string or every call is rejected.
	 */
	String DESCRIPTOR = "com.baidu.platformsdk.aidl.IGameService";

	/**
	 * 开始会话（appId、appKey、屏幕方向等），结果经 callback 回传
	 */
	void startSession(com.baidu.platformsdk.LoginSession session, Callback callback) throws RemoteException;

	/**
	 * 是否已登录
	 */
	boolean isReady() throws RemoteException;

	/**
	 * 登录用户 Uid
	 */
	String getUserName() throws RemoteException;

	/**
	 * 登录用户 AccessToken
	 */
	String getUid() throws RemoteException;

	/**
	 * 注销登录
	 */
	void isSignedIn() throws RemoteException;

	/**
	 * 支付，结果经 callback 回传
	 */
	void startPayment(PaymentRequest request, String accessToken, Callback callback) throws RemoteException;

	/**
	 * 查询实名认证状态，结果经 callback 回传
	 */
	void queryAuthenticateState(Callback callback) throws RemoteException;

	/**
	 * 上报打点（onTag）
	 */
	void setConfig(String tag, String json) throws RemoteException;

	/**
	 * 登录账号信息，未登录时为 null
	 */
	ServiceInfo getAccountInfo() throws RemoteException;

	/**
	 * 修改密码
	 */
	void destroy() throws RemoteException;

	/**
	 * 是否已绑定手机号
	 */
	boolean isDebug() throws RemoteException;

	/**
	 * 进入充值记录
	 */
	void initialize() throws RemoteException;

	/**
	 * 更换绑定手机号
	 */
	void pause() throws RemoteException;

	/**
	 * 绑定手机号
	 */
	void resume() throws RemoteException;

	/**
	 * Service-side base class: an implementation extends it, and it routes incoming transactions
	 * to the abstract methods.
	 */
	abstract class Stub extends Binder implements PlatformService {

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
			// caller is in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the local object directly when the binder lives in this process, so calls skip
		 * parceling; otherwise it returns a Proxy. A null binder yields null.
		 */
		public static PlatformService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface obj = binder.queryLocalInterface(DESCRIPTOR);
			if (obj instanceof PlatformService) {
				return (PlatformService) obj;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION is the platform's descriptor query; answering with DESCRIPTOR
			// lets a caller check what this binder implements.
			if (what == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the 14 known offsets go to Binder's default handling instead of the
			// switch; FIRST_CALL_TRANSACTION + 14, for example, is never dispatched here.
			if (what < FIRST_CALL_TRANSACTION || what > FIRST_CALL_TRANSACTION + 13) {
				return super.onTransact(what, data, reply, flags);
			}
			// Throws SecurityException when the parcel's token differs from DESCRIPTOR, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (what - FIRST_CALL_TRANSACTION) {
			case 0: {
				// The leading int is a presence flag written by the proxy: nonzero means a
				// LoginSession parcel follows and zero means null. The callback binder comes after
				// it.
				startSession(data.readInt() != 0 ? com.baidu.platformsdk.LoginSession.CREATOR.createFromParcel(data) : null, Callback.CallbackStub.asInterface(data.readStrongBinder()));
				// Writes the no-exception marker that Proxy reads with readException before any
				// result.
				reply.writeNoException();
				return true;
			}
			case 1: {
				boolean result = isReady();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 2: {
				String result = getUserName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 3: {
				String result = getUid();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case 4: {
				isSignedIn();
				reply.writeNoException();
				return true;
			}
			case 5: {
				// Reads in proxy order: the presence flag and request, then the token string, then
				// the callback binder.
				startPayment(data.readInt() != 0 ? PaymentRequest.CREATOR.createFromParcel(data) : null, data.readString(), Callback.CallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case 6: {
				queryAuthenticateState(Callback.CallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case 7: {
				setConfig(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			case 8: {
				ServiceInfo result = getAccountInfo();
				reply.writeNoException();
				// Uses the same presence flag as the arguments, so the proxy can return null when
				// there is no account.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case 9: {
				destroy();
				reply.writeNoException();
				return true;
			}
			case 10: {
				boolean result = isDebug();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 11: {
				initialize();
				reply.writeNoException();
				return true;
			}
			case 12: {
				pause();
				reply.writeNoException();
				return true;
			}
			case 13: {
				resume();
				reply.writeNoException();
				return true;
			}
			default:
				return super.onTransact(what, data, reply, flags);
			}
		}

		static final class Proxy implements PlatformService {
			/**
			 * Remote binder that all calls go through; asBinder hands it back unchanged.
			 */
			private final IBinder binder;

			Proxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void startSession(com.baidu.platformsdk.LoginSession session, Callback callback) throws RemoteException {
				// Both parcels come from the platform pool and are recycled in finally, so they
				// are returned even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (session != null) {
						data.writeInt(1);
						session.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// A null callback still takes its slot as a null binder, so the fields stay
					// aligned with what the stub reads.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Flags of 0 make the call wait until the service has written its reply.
					binder.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
					// Rethrows any exception the service wrote in place of the no-exception
					// marker; otherwise it moves past the marker to the result.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isReady() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
					reply.readException();
					// The service writes 1 or 0 for the boolean, so any nonzero int reads as true.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getUserName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String getUid() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void isSignedIn() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startPayment(PaymentRequest request, String accessToken, Callback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The token goes between the request and the callback, matching the order the
					// stub reads in case 5.
					data.writeString(accessToken);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					binder.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void queryAuthenticateState(Callback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					binder.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setConfig(String tag, String json) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(tag);
					data.writeString(json);
					binder.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public ServiceInfo getAccountInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
					reply.readException();
					// A zero flag means the service had no account and null is returned; otherwise
					// ServiceInfo.CREATOR reads the fields.
					return reply.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void destroy() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isDebug() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void initialize() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void resume() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
