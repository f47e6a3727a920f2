/*
 * Implements a one-method Binder interface by hand, giving both the receiving stub and the sending
 * proxy for `notifyResult`. `asInterface` returns the local object when the binder lives in this
 * process and wraps it in a proxy otherwise. The proxy writes the descriptor, an int and two
 * strings as transaction 1, and the stub's `onTransact` reads them back in the same order. Both
 * sides must keep the descriptor string and field order in step.
 */
package com.baidu.platformsdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Callback extends IInterface {
	public abstract void notifyResult(int resultCode, String extraInfo,
			String userName) throws RemoteException;

	abstract class CallbackStub extends Binder implements Callback {

		public CallbackStub() {
			attachInterface(this, "com.baidu.platformsdk.aidl.IServiceResponse");
		}

		/**
		 * A null binder yields null. A local object of another type still gets a proxy.
		 */
		public static Callback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface obj = binder
					.queryLocalInterface("com.baidu.platformsdk.aidl.IServiceResponse");

			if (obj == null || !(obj instanceof Callback)) {
				return new StubProxy(binder);
			}

			return (Callback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int what, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			
			switch (what) {
			// Answers the framework's descriptor query so that callers can check which interface
			// this binder implements.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.baidu.platformsdk.aidl.IServiceResponse");
				return true;

			case 1:
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface("com.baidu.platformsdk.aidl.IServiceResponse");

				int resultCode = data.readInt();
				String error = data.readString();
				String token = data.readString();

				// The two strings are passed in read order, as `extraInfo` and then `userName`.
				notifyResult(resultCode, error, token);

				reply.writeNoException();
				return true;

			default:
				return super.onTransact(what, data, reply, flags);
			}
		}

		static final class StubProxy implements Callback {
			private IBinder binder;

			StubProxy(IBinder binder) {
				this.binder = binder;
			}

			@Override
			public final IBinder asBinder() {
				return binder;
			}

			@Override
			public final void notifyResult(int resultCode, String extraInfo,
					String userName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					// String descriptor is stored in the Parcel
					data.writeInterfaceToken("com.baidu.platformsdk.aidl.IServiceResponse");
					
					// Write parameters
					data.writeInt(resultCode);
					data.writeString(extraInfo);
					data.writeString(userName);
					
					// Flags 0 make this a two-way call, which blocks until the remote side has
					// replied.
					this.binder.transact(1, data, reply, 0);
					
					// Re-throws any exception the remote `onTransact` wrote into the reply.
					reply.readException();
				} finally {
					// Recycled in `finally` so both pooled parcels go back even if the transaction
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
